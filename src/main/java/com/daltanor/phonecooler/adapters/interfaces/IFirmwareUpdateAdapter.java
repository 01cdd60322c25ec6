package com.daltanor.phonecooler.adapters.interfaces;

import android.content.Context;

import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;
import com.daltanor.phonecooler.model.devices.BluetoothDevice;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

/**
 * Base of every firmware update adapter: finds, caches and loads a firmware package, checks the
 * server for a newer one, and transfers and flashes it, reporting to an UpdateListener.
 */
public abstract class IFirmwareUpdateAdapter {

    /**
     * True while a flash or transfer runs on any adapter.
     */
    public static boolean isBusy = false;

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(20000, TimeUnit.MILLISECONDS)
            .build();
    private static final OkHttpClient shortTimeoutClient = new OkHttpClient.Builder()
            .connectTimeout(3000, TimeUnit.MILLISECONDS)
            .readTimeout(3000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Folder under assets/ (and under the cache directory) holding the firmware package.
     */
    protected String assetPath;
    protected UpdateListener listener;
    protected String cachedReleaseNotes;

    public interface UpdateListener {
        void onBatteryLow(int leftBat, int rightBat);

        void onCorrupted();

        void onFailedToRecon();

        boolean onReconRequest();

        void onSuccess();

        void onTotalProgress(float progress);

        void showStartTransfer();

        void onError(Exception exception);

        void onSignalLow();
    }

    public abstract String getProdUrl(Context context);

    public abstract String getStagingUrl(Context context);

    public abstract void assetsToCache(Context context);

    public abstract void loadToMemory(Context context, String language);

    public abstract String getLoadedVersion(Context context);

    public abstract void startFlash(Context context, RazerBleAdapter bleAdapter, List<BluetoothDevice> devices, boolean flag);

    public abstract boolean hasInterruptedTransfer(Context context, RazerBleAdapter bleAdapter, List<BluetoothDevice> devices);

    public abstract boolean startTransfer(Context context, RazerBleAdapter bleAdapter, List<BluetoothDevice> devices);

    public abstract void checkForFirmwareUpdateFromWeb(Context context);

    public abstract boolean isBlocking();

    /**
     * Versions per firmware image, for adapters that flash several images; null otherwise.
     */
    public String[] getMultiFirmwareVersions(Context context) {
        return null;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Whether a transfer already reached the device completely, so only the flash is left.
     */
    public boolean isFinishedUpload(Context context, RazerBleAdapter bleAdapter, List<BluetoothDevice> devices) {
        return false;
    }

    public String getReleaseNotes(Context context) {
        if (cachedReleaseNotes == null) {
            loadReleaseNotesCache(context);
        }
        return cachedReleaseNotes;
    }

    /**
     * Reads the release notes (the .json file) kept beside the cached firmware package.
     */
    public void loadReleaseNotesCache(Context context) {
        File[] files = new File(context.getCacheDir(), assetPath).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().toLowerCase().contains(".json")) {
                try {
                    cachedReleaseNotes = FileUtils.readFileToString(f, "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                    cachedReleaseNotes = "";
                }
                return;
            }
        }
    }

    public void dispose() {
        listener = null;
    }

    protected byte[] getRequest(String url) throws IOException {
        return get(client, url);
    }

    protected byte[] getRequestShortTimeout(String url) throws IOException {
        return get(shortTimeoutClient, url);
    }

    private static byte[] get(OkHttpClient httpClient, String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().bytes();
        }
    }

    protected void unzip(File zip, File targetDirectory) throws IOException {
        try (InputStream in = new FileInputStream(zip)) {
            unzip(in, targetDirectory);
        }
    }

    protected void unzip(byte[] zip, File targetDirectory) throws IOException {
        unzip(new ByteArrayInputStream(zip), targetDirectory);
    }

    private static void unzip(InputStream in, File targetDirectory) throws IOException {
        String root = targetDirectory.getCanonicalPath() + File.separator;
        try (ZipInputStream zis = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(targetDirectory, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    FileUtils.copyToFile(zis, out);
                }
            }
        }
    }
}
