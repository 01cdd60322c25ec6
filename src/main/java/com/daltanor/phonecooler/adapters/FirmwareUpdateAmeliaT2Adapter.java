/*
 * Keeps a device family's firmware package in the app cache, loads its files into memory per
 * language, checks a server for a newer package and flashes the bonded devices. assetsToCache
 * seeds the cache directory named by the inherited assetPath from bundled assets.
 * loadBaseFirmwareFiles builds firmwareFiles from the current language and assetPath, and
 * getLoadedVersion, getMultiFirmwareVersions and startFlash read that array.
 * checkForFirmwareUpdateFromWeb compares the loaded version with the server's, replaces the cached
 * directory on a background thread when the server is newer, then reloads. The flash reports
 * through the inherited listener and clears the inherited isBusy flag on each terminal callback.
 */
package com.daltanor.phonecooler.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;
import com.daltanor.phonecooler.R;
import com.daltanor.phonecooler.adapters.interfaces.IFirmwareUpdateAdapter;
import com.daltanor.phonecooler.model.Firmware;
import com.daltanor.phonecooler.model.FirmwareFile;
import com.daltanor.phonecooler.model.devices.BluetoothDevice;
import com.daltanor.phonecooler.utils.C;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class FirmwareUpdateAmeliaT2Adapter extends IFirmwareUpdateAdapter {

    /**
     * Rows of firmware files, of which only the first entry of each row is read, for its type and
     * version. Null until the first load, and rebuilt whenever the language changes or the network
     * check runs.
     */
    private FirmwareFile[][] firmwareFiles = null;
    /**
     * Substring used to find the package file among the assets and in the cache; the constructor
     * replaces this default. When it contains .zip, the copied package is also extracted.
     */
    protected String packageSuffix = ".zip";
    /**
     * Language of the files currently loaded; null until switchLanguageAndLoad accepts a non-empty
     * value.
     */
    private String language;

    public FirmwareUpdateAmeliaT2Adapter(String assetPath, String assetSuffix){
        this.assetPath = assetPath;
        this.packageSuffix = assetSuffix;
    }

    @Override
    public String getProdUrl(Context context) {
        return context.getString(R.string.prod_hazel_update_url);
    }

    @Override
    public String getStagingUrl(Context context) {
        return context.getString(R.string.staging_hazel_update_url);
    }

    /**
     * Works in order: find the package asset, find a JSON asset, decide whether the cache is
     * stale, recopy the package if so, then copy the JSON. An empty assetPath or a missing package
     * asset ends the call early, and in the second case the JSON is not copied.
     */
    @Override
    public void assetsToCache(Context context) {

        if (TextUtils.isEmpty(assetPath)){
            return;
        }

        String packageFn = "";

        // search for package file in assets.
        try {
            // Takes the first asset whose lower-cased name contains packageSuffix. A listing
            // failure here is rethrown as a RuntimeException, unlike in the JSON search below,
            // where it is only logged.
            for (String filename: context.getApplicationContext().getAssets().list(assetPath)  ) {
                if (filename.toLowerCase().contains(packageSuffix)){
                    packageFn = filename;
                    break;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException("ask dana to fix this." + e.getMessage());
        }

        // search for json file in assets
        String json = "";
        try {
            for (String filename: context.getApplicationContext().getAssets().list(assetPath)  ) {
                if (filename.toLowerCase().contains(".json")){
                    json = filename;
                    break;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }



        //cancel if none can be found.
        if (TextUtils.isEmpty(packageFn)){
            return;
        }

        // compare cached package name with the asset package name.
        String packageAssetPath = assetPath + "/" + packageFn;
        File packageFinalDirectory = new File(context.getCacheDir(), assetPath);
        // A cache directory that does not exist always forces a copy; otherwise the cached package
        // file is compared with the asset.
        boolean packageRequiresCopy = !packageFinalDirectory.exists();
        if ( !packageRequiresCopy){
            File cachedPackage = null;
            for (File file:  packageFinalDirectory.listFiles()) {
                if (file.getName().contains(packageSuffix)){
                    cachedPackage = file;
                    break;
                }
            }

            AssetManager assetManager = context.getApplicationContext().getAssets();
            InputStream assetStream = null;
            try {
                assetStream = assetManager.open(packageAssetPath);
                assetStream.available();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(assetStream);
            }


            if ( cachedPackage == null){
                packageRequiresCopy = true;
            }
            else {
                // copy cache over if the asset package is newer.
                if ( cachedPackage.getName().replace(".zip","").compareTo(packageFn.replace(".zip","")) < 0 ){
                    packageRequiresCopy = true;
                }
                System.out.println("");
            }
        }

        AssetManager assetManager = context.getApplicationContext().getAssets();
        if (packageRequiresCopy){
            File localTargetFile = new File(new File(context.getCacheDir(), assetPath), packageFn);
            try {
                File finalDirectory = new File(context.getCacheDir(), assetPath);
                // The whole directory is deleted first so files extracted from an older package
                // cannot remain beside the new ones.
                FileUtils.deleteDirectory(finalDirectory);
                finalDirectory.mkdir();
                FileUtils.copyInputStreamToFile(assetManager.open(packageAssetPath), localTargetFile);
                if (packageSuffix.contains(".zip")){
                    unzip(localTargetFile, finalDirectory);
                }
                System.out.println();
            } catch (Exception e) {
                throw new RuntimeException("ask dana to fix this." + e.getMessage());
            }
        }

        // write json
        try {
            // The JSON asset is recopied on every call that gets this far, even when the package
            // was kept.
            if (!TextUtils.isEmpty(json)){
                FileUtils.copyInputStreamToFile(assetManager.open(assetPath + "/"+ json), new File(new File(context.getCacheDir(), assetPath), json));
                System.out.println("");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }



    /**
     * Delegates to switchLanguageAndLoad, so repeating a call with the same language reloads
     * nothing.
     */
    @Override
    public void loadToMemory(Context context, String language) {
        switchLanguageAndLoad(context, language);
    }

    public FirmwareFile[][] getFirmwareFiles(){
        return firmwareFiles;
    }

    /**
     * Rebuilds firmwareFiles from the current language and assetPath, then refreshes the release
     * notes cache. Also runs from the background download thread after a server update.
     */
    public void loadBaseFirmwareFiles(Context context) {
        firmwareFiles = FirmwareFile.getFirmwareFiles(context, language, assetPath);
        System.out.println();
        loadReleaseNotesCache(context);
    }


    /**
     * An empty value keeps the current files, and the same language ignoring case skips the
     * reload. For example, after en is loaded, EN does nothing while de triggers a full reload.
     */
    public void switchLanguageAndLoad(Context context, String s) {
        if (TextUtils.isEmpty(s)){
            System.out.println();
            return;
        }

        if (language != null  && language.equalsIgnoreCase(s)){
            System.out.println();
            return;
        }

        language =s;
        loadBaseFirmwareFiles(context);
    }

    @Override
    public String getLoadedVersion(Context context) {
        // Baseline returned when there are no rows or every row is of type AD; firmwareFiles must
        // already be loaded.
        String ret = "00.00.00.00";

        for (FirmwareFile[] row: firmwareFiles) {
            if (!row[0].getType().equals(Firmware.TYPE.AD)){
                if ( row[0].getVersion().compareTo(ret) > 0   ){
                    ret = row[0].getVersion();
                }
            }
        }

        return ret;
    }

    @Override
    public void startFlash(Context context, RazerBleAdapter razerBleAdapter, List<BluetoothDevice> bondedDevices, boolean downgrade) {
        // Set before the flash starts. Each terminal callback below clears it, while progress
        // updates and reconnect requests leave it set.
        isBusy = true;

        BluetoothDevice device1 = null;
        BluetoothDevice device2 = null;

        // Primary devices go to device1 and all others to device2; with several of one kind, the
        // last in the list wins.
        for (BluetoothDevice device: bondedDevices) {
            if (device.isPrimary()){
                device1 = device;
            } else {
                device2 = device;
            }
        }

        AmeliaFlasher.TotalProgress totalProgress = new AmeliaFlasher.TotalProgress() {
            @Override
            public void onSuccess() {
                isBusy = false;
                if (listener != null)listener.onSuccess();

            }

            @Override
            public void onFailedToRecon() {
                isBusy = false;
                if (listener != null)listener.onFailedToRecon();

            }

            @Override
            public boolean reconRequest() {
                // Without a listener, reconnects are always allowed.
                if (listener != null)return listener.onReconRequest();
                return true;
            }

            @Override
            public void onBatteryLow(int minBattery, int currentBattery) {
                isBusy = false;
                if (listener != null)listener.onBatteryLow(minBattery, currentBattery);
            }

            @Override
            public void onSignalLow() {

                isBusy = false;
                if (listener != null)listener.onSignalLow();
            }

            @Override
            public void onTotalProgress(float percentage) {
                if (listener != null)listener.onTotalProgress(percentage);
            }

            @Override
            public void onError(Exception e) {
                isBusy = false;
                if (listener != null)listener.onError(e);
            }
        };

        // Loads the files lazily if nothing was loaded yet, using whatever language is currently
        // set.
        if (firmwareFiles == null){
            loadBaseFirmwareFiles(context);
        }

        // An exception while building or starting the flasher clears the busy flag and reaches the
        // listener as onError, just as the flasher's own error callback does.
        try {
            new AmeliaFlasher(razerBleAdapter, firmwareFiles, device1, device2, totalProgress).startUpdate(downgrade);
        } catch (Exception e){
            e.printStackTrace();
            isBusy = false;
            if (listener != null) listener.onError(e);
        }

    }

    /**
     * Both transfer queries report false for this family.
     */
    @Override
    public boolean hasInterruptedTransfer(Context context, RazerBleAdapter razerBleAdapter, List<BluetoothDevice> bondedDevices) {
        return false;
    }

    @Override
    public boolean startTransfer(Context context, RazerBleAdapter razerBleAdapter, List<BluetoothDevice> bondedDevices) {
        return false;
    }


    /**
     * Loads the cached files first, so the local version is known and firmware is available even
     * if the server check fails or is skipped.
     */
    @Override
    public void checkForFirmwareUpdateFromWeb(Context context) {

        loadBaseFirmwareFiles(context);


        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            // A build whose version name contains downgrader never contacts the server and keeps
            // the files already loaded.
            if (pInfo.versionName.contains("downgrader")) {
                System.out.println("");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String currentVersion = getLoadedVersion(context);

        int minimumBuildVersion = 1;

        int buildVersion = 1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            buildVersion = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The staging preference, defaulting to C.isStagingDefault, selects which URL is queried.
        boolean isStaging = sharedPreferences.getBoolean("staging", C.isStagingDefault);

        try {
            String url = "";
            if (isStaging) {
                url = getStagingUrl(context);
            } else {
                url = getProdUrl(context);
            }
            Log.e("firmware", "checking with server for updates" + url);



            byte[] res = getRequestShortTimeout(url);

            final JSONObject jsonObject = new JSONObject(new String(res));
            Log.e("firmware", "serverUpdate:" + jsonObject.toString());

            // Without min_android_build_version the minimum is 1. If the server's value exceeds
            // this app's versionCode, nothing more happens and the files loaded at the start stay
            // in use.
            int minVersion = minimumBuildVersion;
            if (jsonObject.has("min_android_build_version")) {
                minVersion = jsonObject.getInt("min_android_build_version");
            }

            if (buildVersion >= minVersion) {
                try {
                    // show_mapping is stored under base_map; a missing or non-boolean value is
                    // ignored.
                    sharedPreferences.edit().putBoolean("base_map", jsonObject.getBoolean("show_mapping")).commit();
                } catch (Exception e) {
                }
                // run thread to fetch from server and write.
                final String serverVersion = jsonObject.getString("firmware_version");
                final String paddedServerVersion = FirmwareFile.paddVersionString(serverVersion);
                Log.e("firmware", "server version:" + paddedServerVersion + " vs local" + currentVersion);
                // Only the server version is padded before the string comparison, and an update
                // starts only when it sorts above the local version.
                if (currentVersion.compareTo(paddedServerVersion) < 0) {

                    // The download runs off the calling thread, so this method returns before it
                    // finishes. A failure inside only prints a stack trace, and if it happens
                    // before the deletion steps, the old cache stays in place.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Log.e("firmware", "server version higher. need update.");
                                String url = jsonObject.getString("url");
                                byte[] fileByte = getRequest(url);

                                Log.e("firmware", "server Url:" + url );
                                // write to temp file

                                File localSourceFile = new File(context.getCacheDir(), "firmware-temp.zip");
                                FileUtils.copyInputStreamToFile(new ByteArrayInputStream(fileByte), localSourceFile );

                             Log.e("firmware", "copied to local" + localSourceFile.getAbsolutePath());
                                // extract


                                File localTargetDirectory = new File(context.getCacheDir(), "firmware-temp-base");
                                localTargetDirectory.mkdir();
                                // Extraction goes to a separate temporary directory so the live
                                // cache directory is touched only after the download and unzip
                                // have succeeded.
                                unzip(fileByte, localTargetDirectory);


                                // The server response is stored beside the extracted files as
                                // firmware_update.json.
                                FileUtils.write(new File(localTargetDirectory, "firmware_update.json"), jsonObject.toString(), "UTF-8");

                                Log.e("firmware", "uzipped to local" + localTargetDirectory.getAbsolutePath());



                                // replace old archive / unzipped dir.
                                // (rename)


                                File oldUnzipped = new File(context.getCacheDir(), assetPath);
                                // The old cached directory and any sibling archive named after
                                // assetPath are removed before the temporary directory is renamed
                                // into place.
                                FileUtils.deleteDirectory(oldUnzipped);
                                Log.e("firmware", "deleting" + oldUnzipped.getAbsolutePath());


                                File oldZip = new File(context.getCacheDir(), assetPath + ".zip");
                                oldZip.delete();
                                Log.e("firmware", "deleting" + oldZip.getAbsolutePath());


                                File finalDir = new File(context.getCacheDir(), assetPath);
                                localTargetDirectory.renameTo(finalDir);

                                // keep the archive, named after its version.
                                File localTargetFile = new File(finalDir, paddedServerVersion + ".zip");
                                // Naming the archive by padded version lets a later assetsToCache
                                // compare the bundled package name against it and recopy only for
                                // a higher asset version.
                                localSourceFile.renameTo(localTargetFile);

                                System.out.println();
                                Log.e("firmware", "success");
                                // load to memory

                                loadBaseFirmwareFiles(context);




                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    Log.e("firmware", "update from server not required." );
                    // Nothing newer on the server, so the cached files are loaded again.
                    loadBaseFirmwareFiles(context);
                }
            }

        } catch (Exception e) {
            // Any failure in the request, the JSON parsing or the required keys falls back to the
            // cached files.
            Log.e("firmware", "error" + e.getMessage() );
            e.printStackTrace();
            loadBaseFirmwareFiles(context);
        }
    }

    @Override
    public boolean isBlocking() {
        return true;
    }

    /**
     * Returns the first file's version from each row, in row order, in an array sized by the
     * number of Firmware.TYPE values; slots beyond the row count stay null.
     */
    @Override
    public String[] getMultiFirmwareVersions(Context context){
        if (firmwareFiles == null){
            loadBaseFirmwareFiles(context);
        }

        if (firmwareFiles == null){
            loadBaseFirmwareFiles(context);
        }

        String[] versions = new String[Firmware.TYPE.values().length];

        int index = 0;
        for (FirmwareFile[] files: firmwareFiles) {
            versions[index] = files[0].getVersion();
            index ++;
        }

        return versions;
    }
}
