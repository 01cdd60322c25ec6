/*
 * Keeps a firmware package in the app cache and sends it to the first connected Bluetooth device
 * over a status, start, chunk and flash command sequence. The package is found in the app assets
 * or downloaded from a JSON manifest, cached under the cache directory, then read into a static
 * byte array that every instance shares. Version digits read from fixed offsets of that array name
 * the local version and go into the start command. A transfer queries the device status byte,
 * sends a start command or resumes from an offset the device reports, then streams the array in
 * chunks. Progress goes to the listener through a single-thread executor, and startFlash
 * afterwards waits for the device to come back.
 */
package com.daltanor.phonecooler.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import at.favre.lib.bytes.Bytes;

import com.daltanor.commonbluetooth.base.ble.BleDeviceTimeoutException;
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;
import com.daltanor.phonecooler.adapters.interfaces.IFirmwareUpdateAdapter;
import com.daltanor.phonecooler.model.FirmwareFile;
import com.daltanor.phonecooler.model.devices.BluetoothDevice;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class FirmwareupdateOpusBase extends IFirmwareUpdateAdapter {

    /**
     * Static, so loadBaseFirmwareFiles on any instance replaces the firmware every instance sends;
     * it stays null until a package has been loaded, and startTransfer and the version methods
     * need it loaded first.
     */
    protected static byte[] firmwareFileBinary;

    /**
     * Byte offsets in firmwareFileBinary that extractFirmwareVersion reads, one character each,
     * for major, minor, revision and build.
     */
    int MAJOR_POSITION = 25;
    int MINOR_POSITION = 27;
    int REVISION_POSITION = 29;
    int BUILD_POSITION = 31;

    /**
     * Matched with contains rather than endsWith, so any file whose name holds this text anywhere
     * counts as the firmware package.
     */
    protected String packageSuffix = ".zip";

    /**
     * assetPath names both the asset subfolder that is scanned and the folder under the cache
     * directory where the package is kept.
     */
    public FirmwareupdateOpusBase(String assetPath,String packageSuffix) {
        this.assetPath = assetPath;
        this.packageSuffix = packageSuffix;
    }

    /**
     * Shared by every instance; startTransfer uses it to post progress callbacks so that they run
     * apart from the thread sending chunks.
     */
    public static ThreadPoolExecutor nonUIExecutor;

    static {

        ThreadFactory fac = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread t = new Thread(runnable);
                // An exception thrown by a progress callback is printed here instead of going to
                // the default uncaught handler.
                t.setUncaughtExceptionHandler((t1, e) -> e.printStackTrace());
                t.setPriority(Thread.NORM_PRIORITY);
                return t;
            }
        };

        // One core thread and one maximum thread run tasks strictly in order; at most 100 updates
        // wait in the queue.
        nonUIExecutor = new ThreadPoolExecutor(1,1,40, TimeUnit.MILLISECONDS,new ArrayBlockingQueue(100), fac);
        // When the queue is full, the oldest waiting update is dropped for the new one, so the
        // latest progress still gets reported.
        nonUIExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * Pads to two digits so padded versions compare as strings in numeric order while each part
     * stays below 100, e.g. 7 gives "07" and 12 gives "12".
     */
    protected static String paddInt(short s){
        String major;
        if(s < 10){
            major = "0" + s;
        }
        else{
            major = s + "";
        }
        return  major;
    }

    @Override
    public boolean isFinishedUpload(Context context, RazerBleAdapter bleAdapter, List<BluetoothDevice> device) {

        try {
            // An empty payload is the status query used throughout; byte 3 of the reply is the
            // state, and 0x03 is the value this class treats as upload complete. A failed query or
            // a short reply ends up in the catch and returns false.
            byte[] data =  bleAdapter.sendSchronizedCommandByAddress(device.get(0).address,new byte[]{},800,4,"Getting ota status");
            if(data[3] == 0x03)
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean startTransfer(Context context, RazerBleAdapter bleAdapter, List<BluetoothDevice> list) {
        try {
            // Only the first device in the list is used; any exception from the transfer becomes a
            // false result.
            startTransfer(context, bleAdapter, list.get(0).address);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void startTransfer(Context context, RazerBleAdapter bleAdapter, String address) throws BleDeviceTimeoutException, InterruptedException {

        // Both are floats so the progress ratios below are fractional and not integer division.
        float finalSize = (float) firmwareFileBinary.length;
        float currentOffset = 2;  // starts after the 2 byte OPCODE prefix

        // The state byte picks where sending starts: 0 sends a new start command from offset 2,
        // 0x02 resumes at the offset the device reports, and any other state keeps offset 2 with
        // no start command.
        byte[] value = bleAdapter.sendSchronizedCommandByAddress(address,new byte[]{},800,4,"Getting ota status");
        if(value[3] ==0){

            freshStartTransfer(context, bleAdapter, address);

        }
        else if(value[3] == 0x02){

            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.BIG_ENDIAN);
            // Reply bytes 4, 5 and 6 form a 24-bit big-endian count, padded with a leading zero
            // byte into an int; e.g. 00 01 00 gives 256, so sending resumes at file offset 258.
            byte[] array = Arrays.copyOfRange(value,4,7);
            Log.e("dfuupdate", "size:" + ByteArrayhelper.toString(array));
            bb.put(new byte[]{0,array[0],array[1],array[2]});
            currentOffset =  bb.getInt(0) + 2;  // starts after the 2 byte OPCODE prefix

            Log.e("dfuupdate", "currentOffset:" + currentOffset);

        }
        byte[] response = null;
        // Reports the starting fraction first, so a resumed transfer does not show zero progress.
        listener.onTotalProgress(currentOffset / finalSize);
        ArrayList<Byte> tempBytes = new ArrayList<>();
        // Chunk payload size; each full chunk is sent as 90 data bytes plus the 4-byte prefix
        // added by sendChunk.
        int mtu = 90;

        // Bytes build up in tempBytes until a chunk is full; the loop counter is a float, so the
        // index is cast back to int for each read.
        for (currentOffset = (int)currentOffset; currentOffset < finalSize; ++currentOffset){
            tempBytes.add(firmwareFileBinary[(int)currentOffset]);
            if(tempBytes.size() == mtu){
                // Full chunks use the short timeout; only the trailing partial chunk below waits
                // for the device to finish.
                response = sendChunk(bleAdapter,address,Bytes.from(tempBytes).array(),false);
                tempBytes = new ArrayList<>();
                // Copied into an effectively final local so the anonymous Runnable can capture the
                // offset reached at this point.
                float finalCurrentOffset = currentOffset;
                nonUIExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("progress update","update" + finalCurrentOffset/finalSize);
                        listener.onTotalProgress(finalCurrentOffset /finalSize);
                    }
                });
            }
        }
        // A leftover of 1 to 89 bytes is sent as the last chunk with the long timeout. When the
        // remaining data divides evenly by 90, no partial chunk exists and response is the reply
        // to the last full chunk.
        if(tempBytes.size() > 0) {
            response = sendChunk(bleAdapter,address,Bytes.from(tempBytes).array(),true);
        }
        listener.onTotalProgress(finalSize /finalSize);
        // State 0x03 in the final reply marks the upload complete and frees the adapter by
        // clearing isBusy; any other state leaves isBusy unchanged.
        if((response[3]) == (byte)0x03){
            listener.onTotalProgress(1);
            isBusy = false;
            return;
        }
        System.out.println();
    }

    @Override
    public boolean hasInterruptedTransfer(Context context, RazerBleAdapter bleAdapter, List<BluetoothDevice> list) {
        if(!list.isEmpty()
                && bleAdapter != null){


            try {
                // Waits three seconds before querying so the device can settle, then reports true
                // only for state 0x02. States 0 and 0x03, a null adapter, an empty list and any
                // exception all give false.
                Thread.sleep(3000);
                byte[] value = bleAdapter.sendSchronizedCommandByAddress(list.get(0).address,new byte[]{},800,4,"Getting ota status");
                if(value[3] ==(byte)0x00){
                    return false;
                }
                else if(value[3] == (byte)0x02){

                    ByteBuffer bb = ByteBuffer.allocate(4);
                    bb.order(ByteOrder.BIG_ENDIAN);
                    byte[] array = Arrays.copyOfRange(value,4,7);
                    Log.e("dfuupdate", "size:" + ByteArrayhelper.toString(array));

                    bb.put(new byte[]{0,array[0],array[1],array[2]});
                    // The resume offset is computed as in startTransfer but only logged; callers
                    // get just the boolean.
                    float currentOffset =  bb.getInt(0) + 2;  // starts after the 2 byte OPCODE prefix
                    Log.e("dfuupdate", "currentOffset:" + currentOffset);
                    return true;
                }
                else if(value[3] == (byte)0x03){
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds an 11-byte start command: two command-name bytes, a length byte of 8, opcode 0x01,
     * four version bytes and a 3-byte firmware size. It then sends it with a one-second timeout.
     */
    private byte[]  freshStartTransfer(Context context, RazerBleAdapter bleAdapter, String address) throws BleDeviceTimeoutException, InterruptedException {

        byte[] cmdname = new byte[]{(byte)0xb0,0x00};
        byte[] size = new byte[]{0x08}; // 8 bytes long command
        byte[] cmdopcode = new byte[]{0x01};

        byte[] data = new byte[cmdname.length + size.length + cmdopcode.length + 4 + 3]; // remaining 3 bytes at very end for size of file to be flashed.

        int[] version = extractFirmwareVersion(context);

        // extractFirmwareVersion returns {major, minor, revision, build}, so these four slots are
        // filled from the end of that array: build first, then revision, minor and major.
        byte[] major = new byte[]{(byte)version[3]};
        byte[] minor = new byte[]{(byte)version[2]};
        byte[] revision = new byte[]{(byte)version[1]};
        byte[] build = new byte[]{(byte)version[0]};

        System.arraycopy(cmdname,0,data,0,cmdname.length);
        int nextPosition = cmdname.length;

        System.arraycopy(size,0,data,nextPosition,size.length);
        nextPosition += size.length;

        System.arraycopy(cmdopcode,0,data,nextPosition,cmdopcode.length);
        nextPosition += cmdopcode.length;

        System.arraycopy(major,0,data,nextPosition,1);
        nextPosition += 1;

        System.arraycopy(minor,0,data,nextPosition,1);
        nextPosition += 1;

        System.arraycopy(revision,0,data,nextPosition,1);
        nextPosition += 1;

        System.arraycopy(build,0,data,nextPosition,1);
        nextPosition += 1;

        // The size leaves out the 2-byte prefix the transfer skips. Only the low three
        // little-endian bytes are used, e.g. a 1002-byte file gives 1000 = 0x3E8, sent as E8 03
        // 00, so sizes must fit in 24 bits.
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(firmwareFileBinary.length - 2);


        byte[] array = bb.array();
        data[nextPosition] = array[0];
        data[nextPosition+1] = array[1];
        data[nextPosition+2] = array[2];

        Log.e("dfuupdate", "size" + ByteArrayhelper.toString(array));

        Log.e("dfuupdate", "finaldata" + ByteArrayhelper.toString(data));
        byte[] response = bleAdapter.sendSchronizedCommandByAddress(address,data,1000,3,"start ota");
        return response;
    }


    private byte[] sendChunk(RazerBleAdapter bleAdapter,String address,byte[] chunk,boolean waitForServer) throws BleDeviceTimeoutException, InterruptedException {
        // The length byte counts the 0x02 opcode plus the payload, e.g. a 90-byte chunk gives 91;
        // the cast to byte wraps for chunks over 254 bytes.
        byte[] prefix = new byte[]{(byte)0xb0,0x00,(byte)(1 + chunk.length),0x02};
        byte[] data = new byte[4 + chunk.length];
        System.arraycopy(prefix,0,data,0,prefix.length);
        System.arraycopy(chunk,0,data,prefix.length,chunk.length);
        Log.e("dfuupdate", "sending chunk" + ByteArrayhelper.toString(data));
        // The final chunk waits up to 60 seconds for the device's reply and other chunks wait 2
        // seconds.
        byte[] response = bleAdapter.sendSchronizedCommandByAddress(address,data,(waitForServer) ? 60000 : 2000,4,"ota sending chunk");
        return response;
    }

    /**
     * Copies the bundled firmware package and release-notes JSON from assets into the cache folder
     * that loadBaseFirmwareFiles reads, rewriting the package only when the cached one is missing
     * or older.
     */
    @Override
    public void assetsToCache(Context context) {
        String mainPackage = "", profilePackage = "";
        try {
            // Takes the first listed asset whose lower-cased name contains packageSuffix; a
            // failure to list the assets ends in a RuntimeException.
            String[] files = context.getApplicationContext().getAssets().list(assetPath);
            for (String f : files) {
                if (f.toLowerCase().contains(packageSuffix)) {
                    mainPackage = f;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("ask morgan to fix this." + e.getMessage());
        }

        try {
            // The release-notes file is optional; listing errors here are only printed, and the
            // first name containing ".json" wins.
            String[] files = context.getApplicationContext().getAssets().list(assetPath);
            for (String f : files) {
                if (f.toLowerCase().contains(".json")) {
                    profilePackage = f;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no bundled package there is nothing to compare or copy, so the JSON file is not
        // copied either.
        if (TextUtils.isEmpty(mainPackage)) {
            return;
        }

        String assetPackageFilePath = assetPath + "/" + mainPackage;
        File assetDirectory = new File(context.getCacheDir(), assetPath);
        // A cache folder that does not exist yet always triggers a copy.
        boolean needCache = !assetDirectory.exists();
        if (!needCache) {
            File currentPackage = null;
            for (File f : assetDirectory.listFiles()) {
                if (f.getName().contains(packageSuffix)) {
                    currentPackage = f;
                    break;
                }
            }
            AssetManager assetManager = context.getApplicationContext().getAssets();

            try {
                assetManager.open(assetPackageFilePath).available();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A cache folder without a package file also forces a copy, which keeps currentPackage
            // non-null for the name comparison below.
            if (currentPackage == null) {
                needCache = true;
            }
            if (!needCache) {
                // re-cache only when the bundled package is newer than the cached one
                needCache = currentPackage.getName().replace(packageSuffix, "").compareTo(mainPackage.replace(packageSuffix, "")) < 0;
                System.out.println("");
            }
        }
        File newPackageFile = new File(new File(context.getCacheDir(), assetPath), mainPackage);
        AssetManager assetManager = context.getApplicationContext().getAssets();
        if (needCache) {
            try {
                File ota = new File(context.getCacheDir(), assetPath);
                // The whole folder is deleted and recreated so that only one package file remains
                // for loadBaseFirmwareFiles to find.
                FileUtils.deleteDirectory(ota);
                ota.mkdir();
                FileUtils.copyInputStreamToFile(assetManager.open(assetPackageFilePath), newPackageFile);
                System.out.println();
            } catch (Exception e) {
                throw new RuntimeException("ask morgan to fix this." + e.getMessage());
            }
        }


        try {
            // The JSON file is copied on every call, whether or not the package was re-cached, and
            // overwrites any earlier copy.
            if (!TextUtils.isEmpty(profilePackage)) {
                FileUtils.copyInputStreamToFile(assetManager.open(assetPath + "/" + profilePackage), new File(new File(context.getCacheDir(), assetPath), profilePackage));
                System.out.println("");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadToMemory(Context context, String fileName) {
        loadBaseFirmwareFiles(context);
    }

    /**
     * Loads the cached package bytes into the shared static array and the JSON text into
     * cachedReleaseNotes. If several files match, the one listed last is kept, and a read failure
     * leaves the earlier value in place.
     */
    private void loadBaseFirmwareFiles(Context context) {
        File assetDirectory = new File(context.getCacheDir(), assetPath);
        File[] files = assetDirectory.listFiles();
        for (File f : files) {
            if (f.getName().contains(packageSuffix)) {
                try {
                    firmwareFileBinary = FileUtils.readFileToByteArray(f);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (f.getName().toLowerCase().contains(".json")) {
                try {
                    // A JSON read failure sets the notes to an empty string rather than leaving
                    // the old text.
                    cachedReleaseNotes = FileUtils.readFileToString(f, "UTF-8");
                    System.out.println("");
                } catch (IOException e) {
                    e.printStackTrace();
                    cachedReleaseNotes = "";
                }
            }
        }
        System.out.println();
    }

    /**
     * Integer.decode on each one-character string gives its digit, e.g. "7" gives 7. A byte that
     * is not a digit throws NumberFormatException, and the array must be loaded and hold more than
     * 31 bytes.
     */
    public int[] extractFirmwareVersion(Context context){
        // each version part is a single ASCII digit at a fixed offset in the firmware file

        int MAJOR_POSITION = this.MAJOR_POSITION;
        int MINOR_POSITION = this.MINOR_POSITION;
        int REVISION_POSITION = this.REVISION_POSITION;
        int BUILD_POSITION = this.BUILD_POSITION;

        byte[] majorPlaceHolder = new byte[]{0x00};

        majorPlaceHolder[0] = FirmwareupdateOpusBase.firmwareFileBinary[MAJOR_POSITION];
        String majorSubstring = new String(majorPlaceHolder, StandardCharsets.UTF_8);
        int major = Integer.decode(""+ majorSubstring);

        majorPlaceHolder[0] = FirmwareupdateOpusBase.firmwareFileBinary[MINOR_POSITION];
        String minorSubstring = new String(majorPlaceHolder, StandardCharsets.UTF_8);
        int minor = Integer.decode("" + minorSubstring);

        majorPlaceHolder[0] = FirmwareupdateOpusBase.firmwareFileBinary[REVISION_POSITION];
        String revisionSubstring = new String(majorPlaceHolder, StandardCharsets.UTF_8);
        int revision = Integer.decode("" + revisionSubstring);

        majorPlaceHolder[0] = FirmwareupdateOpusBase.firmwareFileBinary[BUILD_POSITION];
        String buildSubstring = new String(majorPlaceHolder, StandardCharsets.UTF_8);
        int build = Integer.decode("" + buildSubstring);
        return new int[]{major, minor, revision, build};
    }

    @Override
    public String getLoadedVersion(Context context) {
        int[] version = extractFirmwareVersion(context);
        String major = paddInt((short) version[0]);
        String minor = paddInt((short) version[1]);

        String revision = paddInt((short) version[2]);
        String build = paddInt((short) version[3]);
        return  major + "." + minor + "." +  revision + "." +  build;
    }

    /**
     * Runs on a new thread so that its sleeps do not block the caller. It checks that the upload
     * is complete, waits for the device to report the next state, then polls for the reconnect;
     * every path ends with isBusy cleared.
     */
    @Override
    public void startFlash(Context context, RazerBleAdapter bleAdapter, List<BluetoothDevice> devices, boolean useRazerExtention) {
        if(!devices.isEmpty()
                && bleAdapter != null){
            new Thread(){
                @Override
                public void run() {
                    super.run();


                    String address = devices.get(0).address;
                    int length = firmwareFileBinary.length;


                    try {
                        byte[] response =  bleAdapter.sendSchronizedCommandByAddress(address,new byte[]{},800,4,"Getting ota status");
                        // Flashing goes ahead only from state 0x03; any other state is reported as
                        // an invalid OTA state.
                        if(response[3] == 0x03){

                            // The second query allows 10 seconds and expects state 0x04; any other
                            // state is reported as a flash failure.
                            byte[] responseVariant = bleAdapter.sendSchronizedCommandByAddress(address,new byte[]{},10000,4,"Getting ota status" );
                            if(responseVariant[3] == 0x04){
                                int sleeptTime = 2000;

                                // These four sleeps wait 7 seconds in all before the extra
                                // 2.5-second wait below.
                                Thread.sleep(sleeptTime);
                                Thread.sleep(sleeptTime);
                                Thread.sleep(sleeptTime);

                                Thread.sleep(sleeptTime / 2);
                                new Thread(){
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            Thread.sleep(sleeptTime);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            Thread.sleep(sleeptTime);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            Thread.sleep(sleeptTime);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                                int millisForBluetoothReviveMicrocontroller = 2500;
                                Thread.sleep(millisForBluetoothReviveMicrocontroller);

                                // Up to five checks, each after asking the listener to reconnect,
                                // with 4 seconds between failed checks, so about 20 more seconds
                                // before onFailedToRecon.
                                for(int a =0;a < 5;a++){
                                    listener.onReconRequest();
                                    if(bleAdapter.isConnected(address)){

                                        listener.onSuccess();
                                        isBusy = false;
                                        return;
                                    }
                                    else {
                                        Thread.sleep(4000);
                                    }
                                }
                                listener.onFailedToRecon();
                            }
                            else {
                                listener.onError(new Exception("Failed to flash"));
                            }
                        }
                        else{
                            listener.onError(new Exception("invalid ota state"));
                        }
                    } catch (Exception e) {
                        // Exceptions, including an interrupt during the sleeps, go to the listener
                        // as errors.
                        e.printStackTrace();
                        listener.onError(e);
                    }
                    isBusy = false;
                }
            }.start();
        }
    }

    /**
     * Fetches the manifest, and if it allows this app build and offers a higher version, downloads
     * the package, replaces the cache folder and reloads it. Any failure is only logged, leaving
     * the current cache unchanged.
     */
    @Override
    public void checkForFirmwareUpdateFromWeb(Context context) {

        String localVersion;
        try {
            localVersion = getLoadedVersion(context);

        } catch (Exception e) {
            e.printStackTrace();
            // With nothing loaded the local version is empty, and an empty string compares below
            // any non-empty server version, so a download follows.
            localVersion = "";
        }

        int localMinimumAppVersionCode;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            localMinimumAppVersionCode = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // If the package info can't be read, the app build falls back to 1, which passes the
            // default minimum of 1.
            localMinimumAppVersionCode = 1;
        }

        try {

            String stagingURL;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The "staging" boolean in the default shared preferences chooses the manifest source;
            // it defaults to production.
            if(sharedPreferences.getBoolean("staging",false)){
                stagingURL = getStagingUrl(context);
            }
            else{
                stagingURL = getProdUrl(context);
            }
            Log.e("firmware","checking with server for updates" + stagingURL);
            byte[] response = getRequestShortTimeout(stagingURL);
            JSONObject serverUpdate = new JSONObject(new String(response));
            Log.e("firmware","serverUpdate:" + serverUpdate.toString());
            int minAppVersion = 1;
            if(serverUpdate.has("min_android_build_version")){
                minAppVersion = serverUpdate.getInt("min_android_build_version");
            }

            // The manifest's minimum app build is checked first; a build below it skips the update
            // entirely.
            if(localMinimumAppVersionCode >= minAppVersion){
                // update valid for user's current app version.
                String remoteServerVersion = FirmwareFile.paddVersionString(serverUpdate.getString("firmware_version"));

                Log.e("firmware","server version:" + remoteServerVersion + " vs local" + localVersion);
                // Plain string comparison, so the order is numeric only while both sides use the
                // same padded layout.
                if(localVersion.compareTo(remoteServerVersion) < 0){
                    // update found from server
                    Log.e("firmware","server version higher. need update.");

                    String url = serverUpdate.getString("url");
                    byte[] resp = getRequest(url);
                    boolean isBinary = url.contains(".bin");

                    Log.e("firmware","server Url:" + url);

                    // The download is named after the server version, so assetsToCache later
                    // compares cached and bundled packages by this same name.
                    String fileName = remoteServerVersion + packageSuffix;

                    File localCache = new File(context.getCacheDir(),fileName);
                    FileUtils.copyInputStreamToFile(new ByteArrayInputStream(resp), localCache);

                    Log.e("firmware","copied to local" + localCache.getAbsolutePath());

                    // The old cache folder and a sibling file named after it are both removed
                    // before the new package is moved in.
                    File ota = new File(context.getCacheDir(), assetPath);
                    FileUtils.deleteDirectory(ota);


                    Log.e("firmware","deleting" + ota.getAbsolutePath());
                    File oldFile = new File(context.getCacheDir(),assetPath + packageSuffix);
                    oldFile.delete();

                    Log.e("firmware","deleting" + oldFile.getAbsolutePath());
                    ota.mkdir();

                    // Moves the download into the recreated folder, where loadBaseFirmwareFiles
                    // will find it by packageSuffix.
                    localCache.renameTo(new File(ota,remoteServerVersion + packageSuffix));
                    System.out.println();
                    Log.e("firmware","success");

                    try {
                        // Saves the manifest as the folder's JSON file, so the reload below also
                        // picks it up as the release notes.
                        FileUtils.write(new File(context.getCacheDir(), assetPath + "/firmware_update.json"),new String(response));
                        System.out.println("");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // at this point all files are set for the current set of firmware

                    loadBaseFirmwareFiles(context);
                }
                else{
                    Log.e("firmware","update from server not required.");
                }
            }
        } catch (Exception e) {
            Log.e("firmware","error" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public String getProdUrl(Context context) {
        // Used when the "staging" preference is false or missing.
        return "https://mobile-assets-prod.example/opus/blue/firmware_update.json";
    }

    @Override
    public String getStagingUrl(Context context) {
        // Used only when the "staging" preference is true.
        return "https://mobile-assets-staging.example/opus/blue/firmware_update.json";
    }
}
