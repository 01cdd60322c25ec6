/*
 * Sends a firmware image to a BLE device over one characteristic and drives the later flash step.
 * Each command frame is written to that characteristic, and the reply comes back as a notification
 * that is matched by its first byte to the latch of a waiting call. The public startTransfer opens
 * the characteristic, runs a handshake that swaps a 32-byte code stored per firmware version, and
 * reads a resume offset; chunkData then splits the cached image into CRC-closed segments, and the
 * private startTransfer writes them one frame at a time. A 0x83 notification confirming a segment
 * advances to the next one; a finished transfer sets a per-address pendingflash preference, which
 * startFlash clears once the device answers its flash command.
 */
package com.daltanor.phonecooler.adapters;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;
import com.daltanor.commonbluetooth.base.ble.RazerBleDataListener;
import com.daltanor.commonbluetooth.base.ble.ResponseLatch;
import com.daltanor.phonecooler.adapters.besupdater.ArrayUtil;
import com.daltanor.phonecooler.model.devices.BluetoothDevice;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class FirmwareUpdateOpusSamantha extends FirmwareupdateOpusBase implements RazerBleDataListener {
    /**
     * Service and characteristic that every write and notification in this class goes through;
     * startFlash, startTransfer and hasInterruptedTransfer all look the characteristic up by these
     * two values.
     */
    public static final UUID OTA_SERVICE_OTA_UUID = UUID.fromString("66666666-6666-6666-6666-666666666666");
    public static final UUID OTA_CHARACTERISTIC_OTA_UUID = UUID.fromString("77777777-7777-7777-7777-777777777777");
    /**
     * Set by initCharsAndAdapter; sendData writes through it, so it must be assigned before any
     * frame is sent.
     */
    BluetoothGattCharacteristic mOtaCharacteristic;
    RazerBleAdapter mAdapter;
    /**
     * Index of the segment being sent (first dimension of mOtaData); it is advanced by a 0x83
     * success notification or set from the device's resume offset.
     */
    protected volatile int mOtaPacketCount = 0;
    /**
     * Index of the next frame inside the current segment; it is reset to 0 whenever the segment
     * changes.
     */
    protected volatile int mOtaPacketItemCount = 0;
    /**
     * Built by chunkData as segments of frames: each segment holds its 0x85 data frames followed
     * by one 0x82 CRC frame, and the last segment is the single 0x88 end marker.
     */
    byte[][][] mOtaData;

    /**
     * Code sent in the 0x8C handshake; initCharsAndAdapter replaces it with the value stored for
     * the loaded firmware version, when one exists.
     */
    private byte[] randomCode = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    private byte[] zeroRandomCode = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

    /**
     * Assigned in initCharsAndAdapter; the handshake, corruptedData and the end-marker path all
     * use it, so they depend on that call having run first.
     */
    SharedPreferences preferences;
    /**
     * Version string used as the key prefix for the stored handshake code; corruptedData removes
     * the entry under this prefix.
     */
    volatile String lastLoadedVersion = "";

    public FirmwareUpdateOpusSamantha(String assetPath, String packageSuffix) {
        super(assetPath, packageSuffix);
    }

    String mAddress;

    /**
     * Builds a dotted string from the four numbers of extractFirmwareVersion, casting each to
     * short before passing it to paddInt; for parts {2,0,13,5} the result is
     * paddInt(2)+"."+paddInt(0)+"."+paddInt(13)+"."+paddInt(5).
     */
    @Override
    public String getLoadedVersion(Context context) {
        int[] firmwareVersions = extractFirmwareVersion(context);

        return paddInt((short)firmwareVersions[0]) + "." + paddInt((short)firmwareVersions[1]) + "." +  paddInt((short)firmwareVersions[2]) + "." + paddInt((short)firmwareVersions[3]);
    }

    @Override
    public int[] extractFirmwareVersion(Context context) {
        File assetDir = new File(context.getCacheDir(), assetPath);
        File[] files = assetDir.listFiles();
        String foundVersion = "";
        // listFiles returns null when the folder is missing, which makes this loop throw; when
        // several names match, the last one in listing order wins.
        for(File f:files) {
            if(f.getName().contains(packageSuffix)) {
                foundVersion = f.getName();
                System.out.println();
            }
        }
        foundVersion = foundVersion.replace(packageSuffix, "");

        String[] parsedVersion = foundVersion.split("\\.");
        return new int[]{Integer.parseInt(parsedVersion[0]), Integer.parseInt(parsedVersion[1]), Integer.parseInt(parsedVersion[2]), Integer.parseInt(parsedVersion[3])};
    }

    /**
     * Writes one frame and returns the adapter's write result without waiting for any reply.
     * withResponse picks the acknowledged default write type over WRITE_TYPE_NO_RESPONSE; every
     * caller in this class passes true.
     */
    private boolean sendData(byte[] message, boolean withResponse) {
        Log.e("SAMANTHA", "writing:" + ByteArrayhelper.toStringFlat(message));
        mOtaCharacteristic.setValue(message);
        if(withResponse)
            mOtaCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        else
            mOtaCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        boolean success = mAdapter.witeCharacteristic(mAddress, mOtaCharacteristic);
        Log.e("SAMANTHA", "write success:" + success);
        return success;
    }

    /**
     * Binds this object to one adapter, address and characteristic, then loads the stored
     * handshake code. dispose runs first, while mAdapter still refers to the previous adapter, so
     * this listener is detached from it before being registered on the new one. preferences and
     * lastLoadedVersion must be set before the lookup, because the key is the version followed by
     * "randomCode".
     */
    void initCharsAndAdapter(Context context, String address, BluetoothGattCharacteristic characteristic, RazerBleAdapter adapter) {
        dispose();
        mOtaCharacteristic = characteristic;
        mAdapter = adapter;
        mAddress = address;
        adapter.addRazerDataListener(this);

        mAdapter.setCharacteristicNotification(mAddress, mOtaCharacteristic, true);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        lastLoadedVersion = getLoadedVersion(context);

        // The stored code is Base64 text written by the handshake in startTransfer or
        // hasInterruptedTransfer; with no stored entry, the default code is restored.
        if(!TextUtils.isEmpty(preferences.getString(lastLoadedVersion + "randomCode", "")))
            randomCode = Base64.decode(preferences.getString(lastLoadedVersion + "randomCode", ""), Base64.DEFAULT);
        else {
            randomCode = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        }
    }


    /**
     * Returns at once and does the work on a background thread, using only the first device. It
     * sends the flash command and then polls for reconnection, reporting onSuccess or
     * onFailedToRecon through the listener. It relies on a completed transfer, because the command
     * is answered by the device after the 0x88 end marker was accepted.
     */
    @Override
    public void startFlash(final Context context, final RazerBleAdapter adapter, List<BluetoothDevice> devices, boolean onlyStartIfTransferCompleted) {
        if(devices.isEmpty() || adapter == null)
            return;

        new Thread() {


            @Override
            public void run() {
                super.run();
                final String address = devices.get(0).address;
                final int finalFirmwareSize = FirmwareupdateOpusBase.firmwareFileBinary.length;
                try  {
                    final BluetoothGattCharacteristic otaCharacteristic = adapter.getCharacteristic(address, FirmwareUpdateOpusSamantha.OTA_SERVICE_OTA_UUID, FirmwareUpdateOpusSamantha.OTA_CHARACTERISTIC_OTA_UUID);

                    initCharsAndAdapter(context, address, otaCharacteristic, adapter);


                    // Fixed 3 s pause between enabling notifications in initCharsAndAdapter and
                    // the first write.
                    Thread.sleep(3000);
                    // The flash command runs on its own thread, so the outer thread can start
                    // polling for reconnection while this one waits up to 3 s per attempt for the
                    // 0x93 reply.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            try {
                                sendWaitAndWithRetry(new byte[]{
                                                (byte) 0x92 ,
                                                0x42 ,        // B
                                                0x45 ,        // E
                                                0x53 ,       //  S
                                                0x54          //  T
                                        }
                                        , (byte) 0x93
                                        , 2);
                                // pendingflash is cleared only after a 0x93 reply arrives; if both
                                // attempts time out, the InterruptedException is caught here and
                                // the flag stays set.
                                preferences.edit().putBoolean(address + "pendingflash", false).commit();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();


                    // The device gets 5 s, then up to five checks 4 s apart, so it has roughly 25
                    // s in all to reconnect before onFailedToRecon.
                    Thread.sleep(5000);


                for(int i =0;i<5;i++) {
                    // Each round asks the listener to reconnect and then checks the adapter; the
                    // first connected result ends the thread with onSuccess.
                    listener.onReconRequest();

                    if(adapter.isConnected(address)) {
                        listener.onSuccess();
                        isBusy = false;
                        return;
                    }

                    Thread.sleep(4000);
                }

                listener.onFailedToRecon();

            } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // isBusy is also cleared after a failed reconnection or any exception; the success
                // path clears it before returning.
                isBusy =false;

            }
        }.start();

    }

    /**
     * Blocks the caller through fixed sleeps and 3 s reply waits, then hands off to chunkData,
     * which starts frame sending. It returns false with no device or adapter, when a finished
     * transfer is still waiting to be flashed, or when any step throws (timeout, short reply, zero
     * divisor). isBusy is set here and is not cleared on any path of this method.
     */
    @Override
    public boolean startTransfer(final Context context, final RazerBleAdapter adapter, final List<BluetoothDevice> devices){
        if(devices.isEmpty() || adapter == null)
            return false;

        isBusy =true;
        reachedEnd = false;
        try  {
            final String address = devices.get(0).address;
            // Counters start at 0 and change only when the device reports a nonzero resume offset
            // below.
            mOtaPacketItemCount = 0;
            mOtaPacketCount = 0;
            byte[] finalFirmware = FirmwareupdateOpusBase.firmwareFileBinary;
            final int finalFirmwareSize = FirmwareupdateOpusBase.firmwareFileBinary.length;
            final BluetoothGattCharacteristic otaCharacteristic = adapter.getCharacteristic(address, FirmwareUpdateOpusSamantha.OTA_SERVICE_OTA_UUID, FirmwareUpdateOpusSamantha.OTA_CHARACTERISTIC_OTA_UUID);

            initCharsAndAdapter(context ,address, otaCharacteristic, adapter);

            // A set pendingflash flag means a previous transfer to this address already ended with
            // an accepted end marker, so full progress is reported and nothing is resent.
            if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(address + "pendingflash", false)) {
                listener.onTotalProgress(1f);
                return false;
            }

            Thread.sleep(3000);


            // 92-byte header: byte 0 is 0x58, bytes 4 to 6 come from the firmware's trailing bytes
            // (size-4 to size-2), byte 8 holds the option flags, and the remaining bytes stay
            // zero.
            byte[] dfuPackSet = new byte[92];
            dfuPackSet[0] = 0x58;
            dfuPackSet[1] = 0x00;
            dfuPackSet[2] = 0x00;
            dfuPackSet[3] = 0x00;
            dfuPackSet[4] = finalFirmware[finalFirmwareSize - 4];
            dfuPackSet[5] = finalFirmware[finalFirmwareSize - 3];
            dfuPackSet[6] = finalFirmware[finalFirmwareSize - 2];

            // no option flags set
            byte reservedOptions = 0x0;
            reservedOptions |= 0x0;
            reservedOptions |= 0x0;
            reservedOptions |= 0x0;
            reservedOptions |= 0x0;

            dfuPackSet[8] = reservedOptions;

            // CRC-32 over bytes 0 to 87, stored little-endian in bytes 88 to 91.
            long res = ArrayUtil.crc32(dfuPackSet, 0, 88);
            dfuPackSet[88] = (byte) res;
            dfuPackSet[89] = (byte) (res >> 8);
            dfuPackSet[90] = (byte) (res >> 16);
            dfuPackSet[91] = (byte) (res >> 24);

            // Each header frame is 0x86 followed by up to mtu-1 bytes. With mtu 23, onePack is 22
            // and fullPack is (22+91)/22 = 5: four frames carry 22 bytes (88 in all) and the fifth
            // carries the last 4. An mtu of 1 makes onePack zero, and the division throws.
            int mtu = devices.get(0).maxMtu;
            /* let's just split by mtu */
            final int onePack = mtu - 1;
            int fullPack = ( onePack + dfuPackSet.length - 1) / onePack;
            byte[][] fullPackList = new byte[fullPack][];
            int srcPos = 0;
            int packReserve = onePack;
            for (int i = 0; i < fullPack; i++) {
                // Only the last frame is shortened, once fewer than onePack bytes remain.
                if(srcPos+ onePack >dfuPackSet.length)
                    packReserve = dfuPackSet.length - srcPos;
                fullPackList[i] = new byte[packReserve+1];
                fullPackList[i][0] = (byte)0x86;
                System.arraycopy(dfuPackSet, srcPos, fullPackList[i], 1, packReserve);
                srcPos += packReserve;
            }


            byte[] totalReservedLen = new byte[] {
                    (byte) 0x8E ,
                    0x42 ,        // B
                    0x45 ,        // E
                    0x53 ,       //  S
                    0x54          //  T
            };
            // sendAndWait throws after 3 s with no 0x8F notification; the catch below then returns
            // false.
            sendAndWait(totalReservedLen, (byte)0x8f);

            byte[] crcEnable = new byte[] {
                    (byte) 0x90 ,
                    0x00
            };
            // Waits for the 0x91 notification.
            sendAndWait(crcEnable, (byte)0x91);

            byte[] getRandom0 = new byte[] {
                    (byte) 0x90 ,
                    0x00
            };
            // Sends the same 0x90 frame again and again waits for 0x91.
            sendAndWait(getRandom0, (byte)0x91);

            // 45-byte 0x8C frame: a 5-byte prefix, the 32-byte code at 5 to 36, the fixed bytes 1
            // to 4 at 37 to 40, and a CRC-32 of bytes 5 to 40, stored little-endian at 41 to 44.
            byte[] getRandoms = new byte[45];

            getRandoms[0] = (byte)0x8C;
            getRandoms[1] = 0x42 ;        // B
            getRandoms[2] = 0x45 ;        // E
            getRandoms[3] = 0x53 ;       //  S
            getRandoms[4] = 0x54 ;       //  T

            for(int i=0;i<randomCode.length;i++) {
                getRandoms[i+5] = randomCode[i];
            }

            getRandoms[37] = 0x01;
            getRandoms[38] = 0x02;
            getRandoms[39] = 0x03;
            getRandoms[40] = 0x04;

            // The CRC input covers the 32-byte code and the four fixed bytes, which is 36 bytes.
            byte[] randomCrcSection = new byte[36];
            for(int i = 0;i<randomCrcSection.length;i++) {
                randomCrcSection [i] = getRandoms[i + 5];
            }

            long crclong =  ArrayUtil.crc32(randomCrcSection, 0, 36);
            getRandoms[41] = (byte)crclong;
            getRandoms[42] =(byte)( crclong >> 8);
            getRandoms[43] =(byte)( crclong >> 16);
            getRandoms[44] = (byte)(crclong >> 24);

            // The 0x8D reply must be at least 37 bytes long, because a new 32-byte code is copied
            // from offset 5; a shorter reply makes arraycopy throw.
            byte[] randomResponse = sendWaitAndWithRetry(getRandoms, (byte)0x8D,2);
            Log.e("samantha", "reponse:" + ByteArrayhelper.toString(randomResponse));

            byte[] newRandomCode = new byte[32];
            System.arraycopy(randomResponse, 5, newRandomCode, 0, newRandomCode.length);
            Log.e("samantha", "newcode:" +ByteArrayhelper.toString(newRandomCode));

            // The new code is persisted under the current version only when one of its first six
            // bytes is nonzero; otherwise the stored entry is left as it was.
            if(newRandomCode[0] != 0x00 ||
                    newRandomCode[1] != 0x00 ||
                    newRandomCode[2] != 0x00 ||
                    newRandomCode[3] != 0x00 ||
                    newRandomCode[4] != 0x00 ||
                    newRandomCode[5] != 0x00
                    )
                    preferences.edit().putString(getLoadedVersion(context) + "randomCode",
                            Base64.encodeToString(newRandomCode, Base64.DEFAULT))
                            .commit();


           // The resume offset is the four bytes extractBytes takes from offset 1 of the reply.
           // Divided by the segment size that chunkData saved as "packetnum", it gives a segment
           // index: for example, 40960 / 4096 resumes at segment 10. If "packetnum" was never
           // saved, the divisor is 0 and the division throws.
           byte[] currentIndexArray = ArrayUtil.extractBytes(randomResponse, 1, 4);
            if(!ArrayUtil.isEqual(currentIndexArray, new byte[]{0x00,0x00,0x00,0x00})) {
                mOtaPacketCount = ArrayUtil.bytesToIntLittle(currentIndexArray)/ PreferenceManager.getDefaultSharedPreferences(context).getInt("packetnum", 0);
                mOtaPacketItemCount = 0;
                Log.e("samantha","summary resuming from packet:" + mOtaPacketCount);
            }

            // Header frames go one by one, each waiting for 0x87 with two attempts; chunkData then
            // sends the start frame (unless resuming) and the data.
            for (int i = 0; i < fullPackList.length; i++)
                sendWaitAndWithRetry(fullPackList[i], (byte)0x87, 2);
            chunkData(context, mtu);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Repeats the startTransfer handshake without sending any data, to learn whether the device
     * holds a partial transfer. It returns true when pendingflash is set or the 0x8D reply has a
     * nonzero offset, leaving mOtaPacketCount at the resume segment. It returns false on a zero
     * offset, a timeout or any exception, and it sets isBusy without clearing it.
     */
    @Override
    public boolean hasInterruptedTransfer(Context context, RazerBleAdapter adapter, List<BluetoothDevice> devices) {
        if (devices.isEmpty() || adapter == null)
            return false;

        isBusy = true;
        try {
            Thread.sleep(2000);
            final String address = devices.get(0).address;
            mOtaPacketItemCount = 0;
            mOtaPacketCount = 0;
            byte[] finalFirmware = FirmwareupdateOpusBase.firmwareFileBinary;
            final int finalFirmwareSize = FirmwareupdateOpusBase.firmwareFileBinary.length;
            final BluetoothGattCharacteristic otaCharacteristic = adapter.getCharacteristic(address, FirmwareUpdateOpusSamantha.OTA_SERVICE_OTA_UUID, FirmwareUpdateOpusSamantha.OTA_CHARACTERISTIC_OTA_UUID);

            initCharsAndAdapter(context ,address, otaCharacteristic, adapter);

            // Unlike startTransfer, a pending flash counts here as an interrupted transfer and
            // returns true.
            if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(address + "pendingflash", false)) {
                listener.onTotalProgress(1f);
                return true;
            }

            Thread.sleep(3000);


            // Same 92-byte header as in startTransfer; here it is only built and split, never
            // sent.
            byte[] dfuPackSet = new byte[92];
            dfuPackSet[0] = 0x58;
            dfuPackSet[1] = 0x00;
            dfuPackSet[2] = 0x00;
            dfuPackSet[3] = 0x00;
            dfuPackSet[4] = finalFirmware[finalFirmwareSize - 4];
            dfuPackSet[5] = finalFirmware[finalFirmwareSize - 3];
            dfuPackSet[6] = finalFirmware[finalFirmwareSize - 2];

            // no option flags set
            byte reservedOptions = 0x0;
            reservedOptions |= 0x0;
            reservedOptions |= 0x0;
            reservedOptions |= 0x0;
            reservedOptions |= 0x0;

            dfuPackSet[8] = reservedOptions;

            long res = ArrayUtil.crc32(dfuPackSet, 0, 88);
            dfuPackSet[88] = (byte) res;
            dfuPackSet[89] = (byte) (res >> 8);
            dfuPackSet[90] = (byte) (res >> 16);
            dfuPackSet[91] = (byte) (res >> 24);

            /* let's just split by mtu */
            final int onePack = devices.get(0).maxMtu - 1;
            int fullPack = ( onePack + dfuPackSet.length - 1) / onePack;
            byte[][] fullPackList = new byte[fullPack][];
            int srcPos = 0;
            int packReserve = onePack;
            for (int i = 0; i < fullPack; i++) {
                if(srcPos+ onePack >dfuPackSet.length)
                    packReserve = dfuPackSet.length - srcPos;
                fullPackList[i] = new byte[packReserve+1];
                fullPackList[i][0] = (byte)0x86;
                System.arraycopy(dfuPackSet, srcPos, fullPackList[i], 1, packReserve);
                srcPos += packReserve;
            }


            byte[] totalReservedLen = new byte[] {
                    (byte) 0x8E ,
                    0x42 ,        // B
                    0x45 ,        // E
                    0x53 ,       //  S
                    0x54          //  T
            };
            // Same handshake order as startTransfer: 0x8E, two 0x90 frames, then the 0x8C code
            // exchange.
            sendAndWait(totalReservedLen, (byte)0x8f);

            byte[] crcEnable = new byte[] {
                    (byte) 0x90 ,
                    0x00
            };
            sendAndWait(crcEnable, (byte)0x91);

            byte[] getRandom0 = new byte[] {
                    (byte) 0x90 ,
                    0x00
            };
            sendAndWait(getRandom0, (byte)0x91);

            byte[] getRandoms = new byte[45];

            getRandoms[0] = (byte)0x8C;
            getRandoms[1] = 0x42 ;        // B
            getRandoms[2] = 0x45 ;        // E
            getRandoms[3] = 0x53 ;       //  S
            getRandoms[4] = 0x54 ;       //  T

            for(int i=0;i<randomCode.length;i++) {
                getRandoms[i+5] = randomCode[i];
            }

            getRandoms[37] = 0x01;
            getRandoms[38] = 0x02;
            getRandoms[39] = 0x03;
            getRandoms[40] = 0x04;

            byte[] randomCrcSection = new byte[36];
            for(int i = 0;i<randomCrcSection.length;i++) {
                randomCrcSection [i] = getRandoms[i + 5];
            }

            long crclong =  ArrayUtil.crc32(randomCrcSection, 0, 36);
            getRandoms[41] = (byte)crclong;
            getRandoms[42] =(byte)( crclong >> 8);
            getRandoms[43] =(byte)( crclong >> 16);
            getRandoms[44] = (byte)(crclong >> 24);

            byte[] randomResponse = sendWaitAndWithRetry(getRandoms, (byte)0x8D,2);
            Log.e("samantha", "reponse:" + ByteArrayhelper.toString(randomResponse));

            byte[] newRandomCode = new byte[32];
            System.arraycopy(randomResponse, 5, newRandomCode, 0, newRandomCode.length);
            Log.e("samantha", "newcode:" +ByteArrayhelper.toString(newRandomCode));

            // The new code is stored under the same six-byte rule as in startTransfer.
            if(newRandomCode[0] != 0x00 ||
                    newRandomCode[1] != 0x00 ||
                    newRandomCode[2] != 0x00 ||
                    newRandomCode[3] != 0x00 ||
                    newRandomCode[4] != 0x00 ||
                    newRandomCode[5] != 0x00
                    )
                preferences.edit().putString(getLoadedVersion(context) + "randomCode",
                        Base64.encodeToString(newRandomCode, Base64.DEFAULT))
                        .commit();


            // A zero offset means nothing to resume, so control falls through to return false.
            byte[] currentIndexArray = ArrayUtil.extractBytes(randomResponse, 1, 4);
            if(!ArrayUtil.isEqual(currentIndexArray, new byte[]{0x00,0x00,0x00,0x00})) {
                // The segment index uses the same "packetnum" division as startTransfer and throws
                // the same way when it is missing.
                mOtaPacketCount = ArrayUtil.bytesToIntLittle(currentIndexArray)/ PreferenceManager.getDefaultSharedPreferences(context).getInt("packetnum", 0);
                mOtaPacketItemCount = 0;
                Log.e("samantha","summary resuming from packet:" + mOtaPacketCount);

                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Builds every data frame into mOtaData and starts sending. The size leaves out the trailing 4
     * bytes and is rounded up to a multiple of 256: a 10000-byte file gives 9996, and 9996 % 256 =
     * 12, so (39+1)*256 = 10240. The stream read copies the file's leading bytes into temp, and
     * any bytes beyond the file's length stay zero, so the CRC and the frames cover the padded
     * size.
     */
    private void chunkData(Context context, int mtu) throws InterruptedException {
        byte[] finalFirmware = FirmwareupdateOpusBase.firmwareFileBinary;
        int finalFirmwareSize = finalFirmware.length -4; // exclude the trailing 4 bytes
        if(finalFirmwareSize % 256 > 0 )
            finalFirmwareSize =(finalFirmwareSize/256 + 1) * 256;

        // onePack is the payload per 0x85 frame, returned by calculateBLESinglePacketLen for this
        // size and mtu.
        final int onePack =  ArrayUtil.calculateBLESinglePacketLen(finalFirmwareSize, mtu, true, 1);
        int fullPack = ( onePack + finalFirmwareSize - 1) / onePack;

        // onePercentOfFirmware is the segment size, and packPerPercent rounds the segment count
        // up: 10240 bytes in 1024-byte segments gives 10 segments.
        int onePercentOfFirmware = ArrayUtil.calculateBLEOnePercentBytes(finalFirmwareSize, true, 1);
        int packPerPercent = (onePercentOfFirmware + finalFirmwareSize - 1) / onePercentOfFirmware;

        int onePercentSize = onePercentOfFirmware;

        // Saved so that a later handshake can turn the device's byte offset back into a segment
        // index.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("packetnum", onePercentSize).commit();
        // One extra slot holds the end marker after the last data segment.
        mOtaData = new byte[packPerPercent+1][][];
        int srcPos = 0;
        int packReserve = onePack;

        byte[] temp = new byte[finalFirmwareSize];
        new ByteArrayInputStream(finalFirmware).read(temp, 0, temp.length);
        long crc = ArrayUtil.crc32(temp, 0, temp.length);
        // The 0x80 start frame (prefix, padded size and whole-image CRC, both little-endian) is
        // sent only on a fresh transfer; a resumed one starts directly at mOtaPacketCount.
        if(mOtaPacketCount == 0)
            sendAndWait(new byte[]{
                            (byte) 0x80 ,
                            0x42 ,        // B
                            0x45 ,        // E
                            0x53 ,       //  S
                            0x54,        //  T
                            (byte)finalFirmwareSize,
                            (byte)(finalFirmwareSize>>8),
                            (byte)(finalFirmwareSize>>16),
                            (byte)(finalFirmwareSize>>24),
                            (byte)crc,
                            (byte)(crc >> 8),
                            (byte)(crc >> 16),
                            (byte)(crc >> 24)
                    }
                    , (byte)0x81
                    );
        // Each segment has ceil(segment size / onePack) frames, and the last segment takes
        // whatever bytes remain. With 1024-byte segments and onePack 240 there are 5 frames: four
        // of 240 bytes and one of 1024 % 240 = 64.
        for (int i = 0; i < packPerPercent; i++) {
            if(onePack == 0)
                Log.e("send" , ">>");
            // Reset for each segment, because the previous segment's last frame may have shrunk
            // it.
            packReserve = onePack;
            int spaceLeft = onePercentSize;
            fullPack = (onePercentSize + onePack - 1) / onePack;
            if(packPerPercent - 1 == i) {
                spaceLeft = finalFirmwareSize - srcPos;
                fullPack =  (onePack + spaceLeft - 1) / onePack;
            }

            // One slot more than the data frames, for the 0x82 CRC frame.
            mOtaData[i] = new byte[fullPack + 1][];

            int chunkStart = srcPos;
            for(int f=0; f< fullPack; f++) {
                if(f== fullPack-1) {
                    int remainder = spaceLeft % onePack;
                    if (remainder != 0 )
                        packReserve = remainder;
                }

                mOtaData[i][f] = new byte[packReserve +1];
                System.arraycopy(temp, srcPos, mOtaData[i][f], 1, packReserve);
                mOtaData[i][f][0] = (byte)0x85;
                srcPos += packReserve;
            }

            // The segment CRC covers exactly the spaceLeft bytes the segment's frames were cut
            // from, and is stored little-endian after the prefix.
            long crc2 = ArrayUtil.crc32(temp, chunkStart, spaceLeft);
            mOtaData[i][mOtaData[i].length-1] = new byte[]{(byte)0x82 ,
                    0x42,        // B
                    0x45,        // E
                    0x53,       //  S
                    0x54,       //  T
                    (byte)crc2,
                    (byte)(crc2 >> 8),
                    (byte)(crc2 >> 16),
                    (byte)(crc2 >> 24)
            };

        }

        mOtaData[packPerPercent] = new byte[1][];
        mOtaData[packPerPercent][0] = new byte[]{
                (byte) 0x88
        };

        // Sending begins at the current counters, which point at the resume segment when the
        // handshake found one.
        startTransfer(mAddress);
    }

    /**
     * Sends one frame per call, pauses 80 ms, advances the frame index and calls itself, until the
     * current segment's frames (ending with its CRC frame) are used up. It then returns without
     * advancing the segment; only a 0x83 success notification does that. The method is
     * synchronized and sleeps while holding the lock, so the restart thread started by a
     * notification waits until this chain returns.
     */
    private  synchronized void startTransfer(final String address) throws InterruptedException {
        if(reachedEnd)
            return;

        // Counts every call for the object's lifetime; after 120000 calls sending stops silently.
        transferCount++;
        if(transferCount > 120000)
            return;

        // An index past the segment's end means its CRC frame is out and the device's 0x83 verdict
        // is awaited, so nothing is sent.
        if(mOtaPacketItemCount < mOtaData[mOtaPacketCount].length) {

            // The end-marker segment holds only 0x88; it is answered with 0x84, where a second
            // byte of 1 means accepted.
            if (ArrayUtil.isEqual(mOtaData[mOtaPacketCount][mOtaPacketItemCount], new byte[]{(byte) 0x88}))
            {
                // Set before sending the end marker, so any later call returns immediately. It is
                // cleared when a new transfer starts.
                reachedEnd = true;

                // A timeout here throws InterruptedException out of the chain, leaving reachedEnd
                // set.
                byte[] results = sendAndWait(mOtaData[mOtaPacketCount][mOtaPacketItemCount], (byte) 0x84);
                if(results[1] == 0x01)
                {

                    // pendingflash makes later startTransfer and hasInterruptedTransfer calls
                    // report completion, and it is what startFlash clears.
                    preferences.edit().putBoolean(address + "pendingflash", true).commit();
                    if(listener != null)
                        listener.onTotalProgress(1f);
                }
                else {
                    // On rejection the stored code and pendingflash are dropped and this listener
                    // is detached.
                    corruptedData(address);
                    if (listener != null)
                        listener.onError(new Exception("corrupted"));
                }
            }else {
                if (listener != null) {
                    // Progress is the segment index over all slots, the end marker included:
                    // segment 5 of 11 slots reports about 0.45.
                    float lengthOfData = mOtaData.length;
                    if (listener != null)
                        listener.onTotalProgress(mOtaPacketCount / lengthOfData);
                }
                // One retry after 200 ms; if it also fails, the frame index is not advanced, so a
                // later call resends the same frame.
                if(!sendData(mOtaData[mOtaPacketCount][mOtaPacketItemCount], true)) {
                    Thread.sleep(200);
                    if(!sendData(mOtaData[mOtaPacketCount][mOtaPacketItemCount], true)) {
                        if (listener != null)
                            listener.onError(new Exception("failed to transfer a chunk"));

                        return;
                    }
                }


                if(mOtaPacketCount == mOtaData.length-1){
                    Log.e("samantha","finished");
                    return;
                }
                if(mOtaPacketItemCount == 0){
                    Log.e("samantha","--------summary-----------------START--------------------------------------packet start"+mOtaPacketCount);
                }
                else
                if(mOtaPacketItemCount == mOtaData[mOtaPacketCount].length-1){
                    Log.e("samantha","----------summary-----------------END-------------------------------------- packet complete:"+mOtaPacketCount);
                }

                // The 80 ms pause paces the acknowledged writes before the next frame.
                mOtaPacketItemCount++;
                int next = mOtaData[mOtaPacketCount].length;
                Thread.sleep(80);
                startTransfer(mAddress);
            }
        }
    }

    /**
     * Returns the first reply received; each timeout, or a real interruption, is caught and
     * retried until retryLimit attempts are spent, and then an InterruptedException is thrown. A
     * limit of 0 throws immediately.
     */
    private synchronized byte[] sendWaitAndWithRetry(byte[] write, byte failsafeResponse, int retryLimit) throws InterruptedException {
        for(int i=0;i<retryLimit;i++) {
            try {
                return sendAndWait(write, failsafeResponse);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        throw new InterruptedException("reached max retries");
    }


    /**
     * Returns the whole notified value, including the first byte, of the reply whose first byte
     * equals failsafeResponse. The latch is registered before the write, so a reply that arrives
     * right after the write still finds it; an earlier latch under the same byte is replaced. The
     * write result is ignored, so a failed write shows up as the 3 s timeout.
     */
    private  synchronized byte[] sendAndWait(byte[] write, byte failsafeResponse) throws InterruptedException
    {
        final ResponseLatch latch = new ResponseLatch();

        latches.put(failsafeResponse, latch);

        sendData(write, true);

        if(latch.await(3000, TimeUnit.MILLISECONDS)) {
          return latch.getResponse();
        }
        else {
            throw new InterruptedException("timed out");
        }
    }

    /**
     * Keyed by the expected reply byte; entries are replaced but never removed, and they are
     * filled under the object lock and read from the notification callback.
     */
    HashMap<Byte, ResponseLatch> latches = new HashMap<Byte, ResponseLatch>();

    /**
     * Nothing is read; every reply this class uses comes through notifications.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, byte[] value) {
    }

    /**
     * Set just before the end marker is sent, so any later sending call returns at once; cleared
     * at the start of the public startTransfer.
     */
    private volatile boolean reachedEnd = false;
    private volatile int transferCount = 0;

    /**
     * Any waiting latch for the first byte is released first, then 0x83 verdicts are handled. An
     * empty value throws at value[0], and a 0x83 value shorter than two bytes throws at value[1].
     */
    @Override
    public void onCharacteristicNotify(final BluetoothGatt gatt,
                                       BluetoothGattCharacteristic characteristic, byte[] value) {
        Log.e("SAMANTHA", "notify:" + ByteArrayhelper.toStringFlat(value));
        {
            final ResponseLatch latch = latches.get(value[0]);
            if (latch != null)
                latch.returnResponse(value);
        }
        byte responseByte = (byte)0x83;
        // Masking with 0xFF compares unsigned values; 0x83 as a signed byte is -125, and both
        // sides become 131.
        int responseValue = responseByte & 0xFF;
        if(responseValue == (value[0]&0xFF)) // 0x83 reports whether a packet was received intact
        {
            int validator = 1;
            int receivedValue = value[1]&0xFF;
            if(receivedValue == validator) {
                // The frame index is reset before the segment advances, so the next call starts at
                // frame 0 of the new segment.
                mOtaPacketItemCount = 0;
                mOtaPacketCount++;
                // Sending restarts on a new thread after 100 ms, because startTransfer sleeps and
                // locks the object and must not run on the callback thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // start sending again
                        try {
                            startTransfer(gatt.getDevice().getAddress());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    }
                }.start();
            }else {
                // A rejected segment drops the stored code and pendingflash, detaches this
                // listener, then reports onCorrupted followed by onError.
                corruptedData(gatt.getDevice().getAddress());
                if(listener != null)
                    listener.onCorrupted();
                if(listener != null)
                    listener.onError(new Exception("Corrupted"));
            }
        }
    }


    /**
     * Removes the code stored under lastLoadedVersion, clears pendingflash for the address and
     * unregisters this object from the adapter; an exception from the removal, such as a null
     * mAdapter, is printed and ignored.
     */
    public void corruptedData(String address) {
        preferences.edit().remove(lastLoadedVersion + "randomCode").commit();
        preferences.edit().putBoolean(address + "pendingflash", false).commit();
        try {
            mAdapter.removeRazerDataListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the base cleanup, then unregisters from mAdapter; on first use mAdapter is still null,
     * and the resulting exception is printed and ignored.
     */
    @Override
    public void dispose() {
        super.dispose();
        try {
            mAdapter.removeRazerDataListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Fixed production manifest location; the context is not used.
     */
    @Override
    public String getProdUrl(Context context) {
        return "https://mobileapp-assets-prod.example/opus/samantha/firmware_update.json";
    }

    /**
     * Fixed staging manifest location; the context is not used.
     */
    @Override
    public String getStagingUrl(Context context) {
        return "https://mobileapp-assets-staging.example/opus/samantha/firmware_update.json";

    }
}
