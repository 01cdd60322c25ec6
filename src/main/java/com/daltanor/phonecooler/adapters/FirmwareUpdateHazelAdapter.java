/*
 * Manages one device's firmware package: it copies the bundled package and release notes from app
 * assets into a cache directory, may replace them with a newer package fetched from a server, and
 * flashes the result through the DFU library. assetsToCache seeds the cache subdirectory named by
 * assetPath. loadBaseFirmwareFiles reads that directory into firmwarePath and cachedReleaseNotes.
 * checkForFirmwareUpdateFromWeb compares the cached version with the server's and may swap the
 * directory contents on a background thread. startFlash needs firmwarePath loaded first, registers
 * the anonymous progress listener and passes the package to
 * AudioApplication.Companion.startFirmwareUpdate; that listener then reports progress, errors and
 * the reconnection result to the inherited listener.
 */
package com.daltanor.phonecooler.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;
import com.daltanor.phonecooler.AudioApplication;
import com.daltanor.phonecooler.R;
import com.daltanor.phonecooler.adapters.interfaces.IFirmwareUpdateAdapter;
import com.daltanor.phonecooler.manager.RazerDeviceManager;
import com.daltanor.phonecooler.model.FirmwareFile;
import com.daltanor.phonecooler.model.devices.BluetoothDevice;
import com.daltanor.phonecooler.utils.C;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class FirmwareUpdateHazelAdapter extends IFirmwareUpdateAdapter {

    private static String language;
    /**
     * Absolute path of the cached firmware package, set by loadBaseFirmwareFiles and handed to the
     * update start in startFlash; it stays null until a package has been found in the cache
     * directory.
     */
    public String firmwarePath;
    /**
     * Substring that picks the firmware package out of asset and cache file listings; the
     * constructor replaces this default.
     */
    protected String packageSuffix = ".zip";
    /**
     * Kept from startFlash so onDfuCompleted can unregister the progress listener with the same
     * context it was registered with.
     */
    Context lastContext;
    /**
     * Receives DFU callbacks once startFlash registers it and turns them into calls on the
     * inherited listener.
     */
    private DfuProgressListenerAdapter progressListenerAdapter = new DfuProgressListenerAdapter() {

        // Time of the last forwarded progress update, used to throttle onTotalProgress.
        long lastUpdate = 0;
        // Last percent reported by the DFU library; a disconnect while this is below 100 is
        // reported as an error.
        int lastPercentage = 0;

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            super.onDeviceDisconnected(deviceAddress);

            if (lastPercentage != 100) {
                if (listener != null) {
                    listener.onError(new Exception());
                }
            }
        }

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            super.onDeviceConnecting(deviceAddress);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            super.onDfuCompleted(deviceAddress);
            // Unregistered here so later DFU sessions do not call back into this finished one;
            // startFlash registers it again before each flash.
            DfuServiceListenerHelper.unregisterProgressListener(lastContext, this);
            // retry reconnecting a few times before reporting the result

            final ExecutorService worker = Executors.newSingleThreadExecutor();

            // The reconnect loop sleeps, so it runs on its own single thread instead of the thread
            // delivering this callback; shutdown afterwards lets the submitted task finish and
            // then ends that thread.
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    // Up to five reconnection requests, pausing 3 seconds after each failure
                    // except the last, so at most about 12 seconds of waiting before
                    // onFailedToRecon is reported.
                    int maxNumAttempts = 5;

                    boolean successReconfig = false;
                    for (int i = 0; i < maxNumAttempts; i++) {
                        // onReconRequest returns whether reconnecting worked; the first true ends
                        // the loop and leads to onSuccess.
                        boolean result = listener.onReconRequest();
                        if (result == true) {
                            successReconfig = true;
                            break;
                        } else {
                            if (i < maxNumAttempts-1) {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    if (successReconfig == true) {
                            listener.onSuccess();
                    } else {
                        listener.onFailedToRecon();
                    }
                }
            });
            worker.shutdown();


        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
            // Converts the 0 to 100 percent into a 0 to 1 fraction, e.g. 45 becomes 0.45f.
            float percentFloat = ((float)percent) / 100.0f;
            lastPercentage = percent;
            if(listener != null){
                // Forwards at most one update per second but always forwards 100, so the final
                // value is never dropped; e.g. after an update at 0 ms, one at 400 ms is skipped
                // unless it is 100.
                if(System.currentTimeMillis()-lastUpdate > 1000 || percent == 100){
                    lastUpdate = System.currentTimeMillis();
                    listener.onTotalProgress(percentFloat);
                }

            }else{
                System.out.println("");
            }
        }
    };

    /**
     * assetPath names both the asset folder and the cache subdirectory used by every method below;
     * packageSuffix, e.g. ".zip", identifies the package in those listings.
     */
    public FirmwareUpdateHazelAdapter(String assetPath, String packageSuffix) {
        super();
        this.assetPath = assetPath;
        this.packageSuffix = packageSuffix;
    }

    @Override
    public String getProdUrl(Context context) {
        return context.getString(R.string.prod_hazel_update_url);
    }

    @Override
    public String getStagingUrl(Context context) {
        return context.getString(R.string.staging_hazel_update_url);
    }

    @Override
    public void assetsToCache(Context context) {
        // Without an asset folder there is nothing to seed the cache from.
        if (TextUtils.isEmpty(assetPath)) {
            return;
        }
        // load the zip file into cache
        String firmwareFileName = "";
        String releaseNoteFileName = "";
        try {
            // Takes the first asset whose lowercased name contains the package suffix; failing to
            // list assets becomes an unchecked exception.
            String[] names = context.getApplicationContext().getAssets().list(assetPath);
            for (String son : names) {
                if (son.toLowerCase().contains(this.packageSuffix)) {
                    firmwareFileName = son;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("ask devon to fix this." + e.getMessage());
        }
        // load the release notes into cache
        try {
            // Release notes are the first asset whose name contains .json; not finding them is not
            // fatal.
            String[] names = context.getApplicationContext().getAssets().list(assetPath);
            for (String son : names) {
                if (son.toLowerCase().contains(".json")) {
                    releaseNoteFileName = son;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no bundled package nothing is copied, not even the release notes.
        if (TextUtils.isEmpty(firmwareFileName)) {
            return;
        }


        String firmwareFullPath = assetPath + "/" + firmwareFileName;

        // This cache subdirectory may already hold a package from an earlier run or from a server
        // download in checkForFirmwareUpdateFromWeb.
        File existingDirectory = new File(context.getCacheDir(), assetPath);

        File nowestBinary = null;
        // copyAfresh starts true when the cache directory is missing and is set below when it
        // holds no package or an older one.
        boolean copyAfresh = !existingDirectory.exists();

        if (copyAfresh == false) {

            File[] children = existingDirectory.listFiles();

            for (File son : children) {
                if (son.getName().contains(this.packageSuffix)) {
                    nowestBinary = son;
                    break;
                }
            }

            AssetManager assetManager = context.getApplicationContext().getAssets();
            InputStream in;
            try {

                in = assetManager.open(firmwareFullPath);
                in.available();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (nowestBinary == null) {
                copyAfresh = true;
            }
            if (copyAfresh == false) {
                String currentVersionCodeString = nowestBinary.getName();
                currentVersionCodeString = currentVersionCodeString.replace(".zip", "");
                String newVersionCodeString = firmwareFileName.replace(".zip", "");
                if (currentVersionCodeString.compareTo(newVersionCodeString) < 0) {
                    copyAfresh = true;
                }
                System.out.println("");
            }
        }

        if (copyAfresh == true) {
            AssetManager assetManager = context.getApplicationContext().getAssets();

            File destinationB = new File(new File(context.getCacheDir(), assetPath), firmwareFileName);

            try {
                File destination = new File(context.getCacheDir(), assetPath);

                // Deleting the whole directory first leaves only the new package there, so
                // loadBaseFirmwareFiles cannot find an older one.
                FileUtils.deleteDirectory(destination);
                destination.mkdir();

                File newFile = new File(destination, firmwareFileName);

                FileUtils.copyInputStreamToFile(assetManager.open(firmwareFullPath), newFile);


                System.out.println("");


            } catch (Exception e) {
                throw new RuntimeException("ask devon to fix this." + e.getMessage());
            }

        }

        AssetManager assetManager = context.getApplicationContext().getAssets();

        try {
            // Release notes are copied on every call, overwriting the cached copy even when the
            // cached package was kept.
            if (!TextUtils.isEmpty(releaseNoteFileName)) {
                FileUtils.copyInputStreamToFile(assetManager.open(assetPath + "/" + releaseNoteFileName),
                        new File(new File(context.getCacheDir(), assetPath), releaseNoteFileName));
                System.out.println("");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void loadToMemory(Context context, String firmwareVersion) {
        // Ignores firmwareVersion and loads whatever package the cache directory currently holds.
        loadBaseFirmwareFiles(context);
    }

    public String getFilePath() {
        return firmwarePath;
    }

    public void loadBaseFirmwareFiles(Context context) {
        // If the cache directory does not exist, the method returns and firmwarePath keeps its
        // previous value.
        File prodLocation = new File(context.getCacheDir(), assetPath);

        File[] children = prodLocation.listFiles();
        if (children == null) {
            return;
        }
        // The loop stops at the first package file, so a .json file is only read into
        // cachedReleaseNotes when the listing yields it before the package; an unreadable one
        // leaves the notes empty.
        for (File son : children) {
            if (son.getName().contains(this.packageSuffix)) {
                firmwarePath = son.getAbsolutePath();
                break;
            } else if (son.getName().toLowerCase().contains(".json")) {
                try {
                    cachedReleaseNotes = FileUtils.readFileToString(son, "UTF-8");
                    System.out.println("");
                } catch (IOException e) {
                    e.printStackTrace();
                    cachedReleaseNotes = "";
                }
            }
        }
        loadReleaseNotesCache(context);
    }


    /**
     * Parses the cached package name into four numbers, e.g. 01.02.03.04.zip gives {1, 2, 3, 4};
     * if several names match, the last one listed wins. A missing directory, a missing package or
     * a name without four numeric parts throws, which getLoadedVersion catches.
     */
    public int[] extractFirmwareVersion(Context context) {

        File destination = new File(context.getCacheDir(), assetPath);
        String firmwareFileName = "";
        for (File son : destination.listFiles()) {
            if (son.getName().contains(this.packageSuffix)) {
                firmwareFileName = son.getName();
                System.out.println();
            }
        }
        String[] extracted = firmwareFileName.replace(this.packageSuffix, "").split("\\.");
        int[] numbers = new int[4];
        numbers[0] = Integer.parseInt(extracted[0]);
        numbers[1] = Integer.parseInt(extracted[1]);
        numbers[2] = Integer.parseInt(extracted[2]);
        numbers[3] = Integer.parseInt(extracted[3]);
        return numbers;
    }

    @Override
    public String[] getMultiFirmwareVersions(Context context) {
        return null;
    }


    /**
     * Pads one-digit values with a leading zero: 7 gives "07", while 12 stays "12" and 100 stays
     * "100".
     */
    protected static String paddInt(short number) {
        if (number < 10) {
            return "0" + number;
        } else {
            return number + "";
        }
    }


    @Override
    public String getLoadedVersion(Context context) {
        try {
            int[] extracted = extractFirmwareVersion(context);
            String buildNumberString = paddInt((short) extracted[0]) + "." + paddInt((short) extracted[1]) + "." + paddInt((short) extracted[2]) + "." + paddInt((short) extracted[3]);
            return buildNumberString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "00.00.00.00";
    }




    @Override
    public boolean hasInterruptedTransfer(Context context, RazerBleAdapter delegateAdapter, List<BluetoothDevice> dialoguePostRequestdevices) {
        // This adapter never reports an interrupted transfer and has no separate transfer step;
        // both methods return false and flashing is done by startFlash.
        return false;
    }

    @Override
    public boolean startTransfer(Context context, RazerBleAdapter delegateAdapter, List<BluetoothDevice> dialoguePostRequestdevices) {
        return false;
    }

    @Override
    public void startFlash(Context context, RazerBleAdapter delegateAdapter, List<BluetoothDevice> dialoguePostRequestdevices, boolean isFirmwareFlasher) {
        // The listener is registered before the device is switched and the update started, so
        // early DFU callbacks reach it; the context is kept for unregistering in onDfuCompleted.
        this.lastContext = context;

        DfuServiceListenerHelper.registerProgressListener(context, progressListenerAdapter);

        RazerDeviceManager.getInstance().gotoBootLoader();


        isBusy = true;

        com.daltanor.phonecooler.model.devices.BluetoothDevice primaryDevice = RazerDeviceManager.getInstance().getPrimary();
        // firmwarePath must already have been set by loadBaseFirmwareFiles; the address passed is
        // the primary device's macPlusOne value.
        AudioApplication.Companion.startFirmwareUpdate(context, primaryDevice.macPlusOne(), firmwarePath);

    }

    @Override
    public boolean isBlocking() {
        return true;
    }

    @Override
    public void checkForFirmwareUpdateFromWeb(Context context) {
        // Loads the cached package first, so firmwarePath and the release notes are usable even if
        // the server check below fails or is skipped.
        loadBaseFirmwareFiles(context);
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            if (pInfo.versionName.contains("downgrader")) {
                // downgrader builds skip the server check
                System.out.println("");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String localVersion = getLoadedVersion(context);
        // Defaults to 1 when package info cannot be read, which still passes a server minimum of 1
        // or an absent one.
        int localBuildVersionWithOffset = 1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            localBuildVersionWithOffset = pInfo.versionCode;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The staging flag is read from default shared preferences and falls back to
        // C.isStagingDefault.
        boolean checkStaging = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("staging", C.isStagingDefault);

        try {
            String requestUrl = "";
            if (checkStaging) {
                requestUrl = getStagingUrl(context);
            } else {
                requestUrl = getProdUrl(context);
            }
            Log.e("firmware", "checking with server for updates" + requestUrl);
            byte[] jsonData = getRequestShortTimeout(requestUrl);
            JSONObject jsonObject = new JSONObject(new String(jsonData));
            Log.e("firmware", "serverUpdate:" + jsonObject.toString());
            int serverBuildVersionWithOffset = 1;
            // min_android_build_version is optional (default 1); if the app's versionCode is below
            // it, the server firmware is ignored and the cache loaded above stays in use.
            if (jsonObject.has("min_android_build_version")) {
                serverBuildVersionWithOffset = jsonObject.getInt("min_android_build_version");
            }
            if (localBuildVersionWithOffset >= serverBuildVersionWithOffset) {
                try {
                    // show_mapping is optional; when present it is stored as the base_map
                    // preference, and a missing or invalid value is ignored.
                    boolean showBaseMap = jsonObject.getBoolean("show_mapping");
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("base_map", showBaseMap).commit();
                } catch (Exception e) {

                }

                String firmwareVersion = FirmwareFile.paddVersionString(jsonObject.getString("firmware_version"));

                Log.e("firmware", "server version:" + firmwareVersion + " vs local" + localVersion);
                if (localVersion.compareTo(firmwareVersion) < 0) {
                    // The download runs on a new thread, so this method returns before the new
                    // package is in place; loadBaseFirmwareFiles at the end of the thread picks it
                    // up.
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Log.e("firmware", "server version higher. need update.");
                                String zipName = firmwareVersion + ".zip";
                                // Rejects a version containing a path separator, since it becomes
                                // a file name inside the cache directory.
                                if (!new File(zipName).getName().equals(zipName)) {
                                    throw new IOException("invalid firmware version: " + firmwareVersion);
                                }
                                String finalUrl = jsonObject.getString("url");
                                byte[] buffer = getRequest(finalUrl);
                                Log.e("firmware", "server Url:" + finalUrl);
                                // The download is written to the cache root first, then moved into
                                // a staging directory next to a copy of the server JSON named
                                // firmware_update.json.
                                File tempLocation = new File(context.getCacheDir(), firmwareVersion + ".zip");
                                //noinspection ResultOfMethodCallIgnored
                                tempLocation.delete();
                                FileUtils.copyInputStreamToFile(new ByteArrayInputStream(buffer), tempLocation);
                                Log.e("firmware", "copied to local" + tempLocation.getAbsolutePath());
                                File tempUnzipped = new File(context.getCacheDir(), "firmware-temp-base");
                                tempUnzipped.mkdir();
                                FileUtils.moveToDirectory(tempLocation, tempUnzipped, true);
                                FileUtils.write(new File(tempUnzipped, "firmware_update.json"), jsonObject.toString(), "UTF-8");

                                Log.e("firmware", "uzipped to local" + tempUnzipped.getAbsolutePath());
                                // delete previous directory.
                                File deleteOldLocation = new File(context.getCacheDir(), assetPath);
                                // The old cache directory and any assetPath.zip are removed only
                                // after the download succeeded; the staging directory is then
                                // renamed into their place.
                                FileUtils.deleteDirectory(deleteOldLocation);
                                Log.e("firmware", "deleting" + deleteOldLocation.getAbsolutePath());
                                File oldZipLocation = new File(context.getCacheDir(), assetPath + ".zip");
                                //noinspection ResultOfMethodCallIgnored
                                oldZipLocation.delete();
                                Log.e("firmware", "deleting" + oldZipLocation.getAbsolutePath());

                                File freshLocation = new File(context.getCacheDir(), assetPath);
                                boolean result = tempUnzipped.renameTo(freshLocation);
                                File tempZipLocation = new File(freshLocation, firmwareVersion + ".zip");
                                tempLocation.renameTo(tempZipLocation);
                                System.out.println();

                                Log.e("firmware", "success");

                                loadBaseFirmwareFiles(context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    t.start();
                } else {
                    Log.e("firmware", "update from server not required.");
                    loadBaseFirmwareFiles(context);
                }
            }
        } catch (Exception e) {
            // A failed request, unparsable JSON or a missing firmware_version lands here and falls
            // back to the cached package.
            Log.e("firmware", "error" + e.getMessage());
            e.printStackTrace();
            loadBaseFirmwareFiles(context);

        }


    }

}
