/*
 * Models a Bluetooth LE phone cooler as a BluetoothDevice, with its identifiers, one lighting zone
 * and the byte commands it uses. The constructor fills the inherited configuration fields. Query
 * methods such as updateFromDevice send commands through the adapter and decode the replies into
 * inherited state: currentEffects, nonOffEffect, zoneBrightness, fanSpeedValue, battery and
 * device_firmware_version. setFanSpeed caches the new speed only after the send returns, while
 * applyFirmwareEffect records nonOffEffect before sending and the rest after. Builders that call
 * incrementTransactionId put the new id in the first byte, so each call uses up one id.
 */
package com.daltanor.phonecooler.model.devices;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseIntArray;

import at.favre.lib.bytes.Bytes;

import com.dorlaren.model.ChromaConfiguration;
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;
import com.daltanor.commonbluetooth.base.ble.ProtocolException;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;
import com.daltanor.phonecooler.R;
import com.daltanor.phonecooler.manager.RazerDeviceManager;
import com.daltanor.phonecooler.model.FanSpeedSettings;
import com.daltanor.phonecooler.model.Features;
import com.daltanor.phonecooler.model.TimeoutSettings;
import com.daltanor.phonecooler.model.effects.Breathing;
import com.daltanor.phonecooler.model.effects.ChromaFirmwareEffectFactoryProtocol3;
import com.daltanor.phonecooler.model.effects.Effect;
import com.daltanor.phonecooler.model.effects.EffectFactory;
import com.daltanor.phonecooler.model.effects.EffectProperties;
import com.daltanor.phonecooler.model.effects.EffectType;
import com.daltanor.phonecooler.model.effects.Offeffect;
import com.daltanor.phonecooler.model.effects.Spectrum;
import com.daltanor.phonecooler.model.effects.Starlight;
import com.daltanor.phonecooler.model.effects.Wave;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class Penny extends BluetoothDevice {

    /**
     * Bluetooth short UUID 0x2A26, the standard Firmware Revision String characteristic, read in
     * updateFirmwareVersion.
     */
    String fimrwareRevisionUUID = "00002A26-0000-1000-8000-00805f9b34fb";
    /**
     * UUID 0x180A, the standard Device Information service that holds the characteristic above; it
     * is passed as the service argument of the read.
     */
    String deviceManufacturerUUID = "0000180A-0000-1000-8000-00805f9b34fb";

    /**
     * Sets one zone with id 0, brightness 255 and a spectrum effect as both the current and the
     * last non-off effect, so the zone lookups below find index 0 before any device read. The
     * per-zone lists are parallel and are indexed by position, not by zone id.
     */
    public Penny() {
        name = "Penny";
        family = "Phone Cooler";
        deviceImageResource = R.drawable.ic_penny_magnet;
        deviceNameResource = R.string.device_name_phone_cooler;
        deviceEditionResource = 0;
        retries = 1;
        deviceNameImageResource = R.drawable.ct_header_phone_cooler;
        deviceNameChromaImageResource = R.drawable.ct_header_phone_cooler;
        scanningService = "0000fd65-0000-1000-8000-00805f9b34fb";
        serviceUUID = "0000fD65-0000-1000-8000-00805f9b34fb";
        writeUuid = "0000FFE1-0000-1000-8000-00805f9b34fb";
        readUuid = "0000FFE2-0000-1000-8000-00805f9b34fb";
        productType = 21;
        autoSystemPairMinus1 = false;
        modelId = 6;
        device_id = 9001010;
        editionId = -1;
        masterGuide = null;
        firmwarePath = "hazel";
        firmwareUpdateAdapter = null;
        maxMtu = 0;
        initialScanTimeMS = 1500L;
        autoSystemPair = false;
        saveToSharedStorage = false;
        firmwarePath = "hazel";

        supportedFanSpeed = Arrays.asList(
                FanSpeedSettings.PENNY_AUTO,
                FanSpeedSettings.PENNY_HIGH,
                FanSpeedSettings.PENNY_LOW);

        connectionTimeout = 6000;
        disconnectOnBackground = false;
        supportedLanguage = null;
        supportedLanguage = null;
        features = Arrays.asList(
                Features.CHROMA_SETTINGS,
                Features.FIRMWARE_UPDATE);

        minimum_chroma_versionResource = 100000154;

        supportedProperties = Arrays.asList(
                EffectProperties.PROPERTY_WAVE_DIRECTION,
                EffectProperties.PROPERTY_WAVE_SPEED);

        supportedTimeout = Arrays.asList(
                TimeoutSettings.OFF,
                TimeoutSettings.ON);

        zoneSupportedEffects = Arrays.asList(
                Arrays.asList(
                        EffectType.Static,
                        EffectType.Spectrum,
                        EffectType.BreathingWithFirmare,
                        EffectType.WaveFirmware)
        );

        zoneId = Arrays.asList(
                0
        );

        zoneBrightness = Arrays.asList(
                255
        );

        currentEffects = Arrays.asList(
                EffectFactory.createSpectrum(new int[0])
        );

        nonOffEffect = Arrays.asList(
                EffectFactory.createSpectrum(new int[0])
        );

        zoneNameResource = Arrays.asList(
                R.string.zone_name_external
        );

        faqUrl =  "https://support.vendor.example/wearables/cooler";
    }

    /**
     * Restores entirely through the superclass, so the defaults set by the no-argument constructor
     * are not applied here.
     */
    protected Penny(Parcel in) {
        super(in);
    }

    /**
     * Returns a new instance with the default configuration, not a copy of this one's state.
     */
    @Override
    public BluetoothDevice createInstance() {
        return new Penny();
    }

    /**
     * Brightness travels with the effect command built in applyFirmwareEffect, so this reports
     * success without any I/O.
     */
    @Override
    public boolean applyBrightness(RazerBleAdapter adapter, int zoneid, int brightness) {
        return true;
    }

    /**
     * Zone 0 returns zone1Config. For any other id the lookup of a second zoneId entry throws, and
     * the catch turns that into a RuntimeException with a fixed message.
     */
    @Override
    public ChromaConfiguration getConfigByZoneId(int zoneid) {
        try {
            if (zoneid == zoneId.get(0)) {
                return zone1Config;
            } else if (zoneid == zoneId.get(1)) {
                return zone2Config;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new RuntimeException("configuration issue");
        }
    }

    /**
     * For zone 0 this returns Static, Spectrum, firmware breathing and firmware wave; other ids
     * throw.
     */
    @Override
    public List<EffectType> getSupportedEffectsByZoneId(int zoneid) {
        if (zoneid == zoneId.get(0)) {
            return zoneSupportedEffects.get(0);
        } else if (zoneid == zoneId.get(1)) {
            return zoneSupportedEffects.get(1);
        } else {
            throw new RuntimeException("wrong configuration");
        }
    }

    /**
     * The value reflects whichever list was stored last, because both getEffectByZoneId(adapter)
     * and applyFirmwareEffect replace zoneBrightness.
     */
    @Override
    public int getBrightnessByZoneid(int zoneid) {
        if (zoneid == zoneId.get(0)) {
            return zoneBrightness.get(0);
        } else if (zoneid == zoneId.get(1)) {
            return zoneBrightness.get(1);
        } else {
            throw new RuntimeException("wrong configuration");
        }
    }

    /**
     * Ignores the id and returns the single cached effect.
     */
    @Override
    public Effect getEffectByZoneId(int zoneid) {
        return currentEffects.get(0);
    }

    /**
     * Returns the string resource that names the zone, which is the external zone for id 0.
     */
    @Override
    public int getProfileResouceNameByZoneId(int zoneid) {
        if (zoneid == zoneId.get(0)) {
            return zoneNameResource.get(0);
        } else if (zoneid == zoneId.get(1)) {
            return zoneNameResource.get(1);
        } else {
            throw new RuntimeException("invalid config");
        }
    }

    /**
     * Only zone 0 can be written; it is stored in zone1Config, and any other id throws.
     */
    @Override
    public boolean updateConfiguration(ChromaConfiguration configuration, int zoneID) {

        if (zoneID == zoneId.get(0)) {
            zone1Config = configuration;
            return true;
        } else {
            throw new RuntimeException("invalid config");
        }
    }

    /**
     * Builds an eight-byte request with a fresh transaction id first and the caller's transaction
     * and zone bytes in the last two places. The transaction argument is separate from the
     * internal counter.
     */
    @Override
    public byte[] createGetBrightness(int transaction, int zone_id) {
        incrementTransactionId();
        return new byte[]{
                (byte) transactionId, 0x00, 0x00, 0x00,
                0x10, (byte) 0x85, (byte) transaction, (byte) zone_id};
    }

    /**
     * Returns two chunks, the eight-byte header and one trailing byte, which gotoBootLoaderMode
     * passes to sendChunkedData.
     */
    @Override
    public byte[][] createBootGoToLoaderMode() {
        incrementTransactionId();
        return new byte[][]{
                {(byte) transactionId, 0x01,
                        0x00,
                        0x00,
                        0x01,
                        0x02,
                        0x00,
                        0x00}, {0x01}};
    }

    @Override
    public byte[] createFactoryReset() {
        incrementTransactionId();
        return new byte[]{(byte) transactionId, 0x00, 0x00, 0x00, 0x01, 0x01, 0x00, 0x00};
    }

    /**
     * Sends the reset and waits for a second notification, with 1000 passed as the wait.
     * Exceptions are only printed, and true is returned whether or not the send throws.
     */
    @Override
    public boolean factoryReset(RazerBleAdapter adapter) {
        try {
            adapter.sendAndWaitFor2ndNotification(address, createFactoryReset(), false, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Sends the two loader-mode chunks. Exceptions are only printed, and true is returned either
     * way.
     */
    @Override
    public boolean gotoBootLoaderMode(RazerBleAdapter adapter) {
        try {
            adapter.sendChunkedData(address, createBootGoToLoaderMode(), false, 5, 2000, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads color_count packed RGB triples starting at color_count_offset and turns each into an
     * opaque ARGB int. Each byte is masked with 0xff so values above 127 stay positive. For
     * example, offset 12 with count 2 reads bytes 12–14 and 15–17; FF 00 00 then 00 00 FF gives
     * opaque red, then blue. If the data ends early the remaining slots stay 0, and a count of 0
     * returns an empty array at once.
     */
    public int[] extractColors(byte[] raw_data, int color_count_offset, int color_count) {
        List<Byte> tempColor = new ArrayList<>();
        int[] colors = new int[color_count];

        if (color_count == 0) {
            return colors;
        }
        int charNo = 0;
        for (int i = color_count_offset; i < raw_data.length; i++) {
            tempColor.add(raw_data[i]);

            if (tempColor.size() == 3) {
                int intColor = Color.argb(0xff, 0xff & tempColor.get(0), 0xff & tempColor.get(1), 0xff & tempColor.get(2));
                colors[charNo] = intColor;
                charNo++;
                tempColor = new ArrayList<>();

                if (charNo == color_count) {
                    return colors;
                }
            }
        }
        return colors;
    }


    /**
     * Queries the lighting state and decodes the reply: byte 9 selects the effect, byte 10 carries
     * a speed, byte 11 the brightness, and colors start at byte 12. Only timeouts and interrupts
     * are caught here, returning null. Any other exception, such as a reply too short for the
     * indexes used, reaches the caller.
     */
    public Effect getEffectByZoneId(RazerBleAdapter adapter) {
        try {
            byte[] preCommand = new byte[]{
                    -91,
                    0,
                    0,
                    5,
                    -127
            };
            byte[] value = adapter.sendSchronizedCommandByAddress(address, preCommand, 500, 2, "get_chroma_effect");
            // Brightness is cached before the effect is decoded, so it updates even when the
            // effect byte is unknown.
            zoneBrightness = Arrays.asList(0xff & value[11]);
            Spectrum spectrum;
            switch (value[9]) {
                case 0:
                    return EffectFactory.createOffEffect();
                case 1:
                    return EffectFactory.createStaticEffect(extractColors(value, 12, 1)[0]);
                case 2:
                    int[] electroColor = extractColors(value, 12, 2);
                    // When the shared muted flag is set, only the first color is used, so
                    // breathing gets a one-color array.
                    if (ChromaFirmwareEffectFactoryProtocol3.isMuted) {
                        int[] x = extractColors(value, 12, 1);
                        electroColor = x;
                    }
                    Breathing breathing = EffectFactory.createBreathing(electroColor);
                    breathing.rate = 0x56;
                    // Maps the speed byte to three rates: 0xF5 or more gives 0, 0xD2 or less gives
                    // 0xFF, and anything in between keeps 0x56. For example, 0xF8 gives 0 and 0xE0
                    // gives 0x56.
                    int eDelay = (0xff & value[0xa]);
                    if (eDelay >= 0xf5) {
                        breathing.rate = 0;

                    } else if (eDelay <= 0xd2) {
                        breathing.rate = 0xff;
                    }
                    return breathing;
                case 7:
                    Starlight x;
                    // Starlight takes its color count from byte 3 and its colors from byte 4 on: 0
                    // gives no colors, 1 gives one, and any other value gives two.
                    switch (value[3]) {
                        case 0:
                            x = EffectFactory.createStartLight(extractColors(value, 4, 0));
                            break;
                        case 1:
                            x = EffectFactory.createStartLight(extractColors(value, 4, 1));
                            break;
                        default:
                            x = EffectFactory.createStartLight(extractColors(value, 4, 2));
                    }
                    int starLightRate = 0x7f;
                    // Byte 2 equal to 1 gives rate 0xFF; otherwise the default 0x7F stays.
                    if (value[2] == (byte) 1) {
                        starLightRate = 0xff;
                    } else if (value[2] == 1) {
                        starLightRate = 0x7f;
                    }
                    x.rate = starLightRate;
                    return x;
                case 16:
                    spectrum = EffectFactory.createSpectrum(new int[0]);
                    spectrum.rate = 0x56;
                    // Uses the same three-way speed mapping as breathing.
                    int eDelaySpectrum = (0xff & value[0xa]);
                    if (eDelaySpectrum >= 0xf5) {
                        spectrum.rate = 0;

                    } else if (eDelaySpectrum <= 0xd2) {
                        spectrum.rate = 0xff;
                    }
                    return spectrum;
                case 17:
                case 18:
                    SparseIntArray sparseIntArray = new SparseIntArray();
                    // Wave uses other thresholds: 200 or less gives 0xFF, 240 or more gives 0, and
                    // values in between give 0x80. For example, 220 gives 0x80.
                    int speed = (0xff & value[0xa]);
                    int rate = 255;
                    if (speed <= 0xc8) {
                        rate = 0xff;
                    } else if (speed >= 0xf0) {
                        rate = 0;
                    } else {
                        rate = 0x80;
                    }
                    Wave.Direction direction = Wave.Direction.LeftToRight;
                    // Effect id 17 (0x11) gives right to left; 18 keeps left to right.
                    if (((0xff & value[9])) == 0x11) {
                        direction = Wave.Direction.RightToLeft;
                    }
                    return EffectFactory.createWaveStatic(new int[0], direction, rate);
                default:
                    return EffectFactory.createOffEffect();
            }
        } catch (TimeoutException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces currentEffects with the read effect, and also nonOffEffect when the read is not the
     * off effect. Any exception returns false. A null read from a timeout is stored as is and
     * still returns true.
     */
    public boolean updateCurrentEffects(RazerBleAdapter adapter) {
        try {
            Effect effectZ1 = getEffectByZoneId(adapter);
            currentEffects = Arrays.asList(
                    effectZ1);

            if (!(effectZ1 instanceof Offeffect)) {
                nonOffEffect = Arrays.asList(effectZ1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Runs the refresh in a fixed order, checking interruptConnection between early steps and
     * blocking the calling thread for at least 2 s. It then reads the firmware version,
     * temperature, fan speed, effects and timeout. The version, effects and timeout reads must
     * succeed or the method returns false; the temperature and fan speed results are ignored.
     * lastDeviceUpdate is stamped only when every required step passed.
     */
    @Override
    public boolean updateFromDevice(Context context, RazerBleAdapter adapter) {

        if(interruptConnection) {
            Log.e("RazerBleAdapter", "interupted1");
            return false;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });

        if(interruptConnection) {
            Log.e("RazerBleAdapter", "interrupted2");
            return false;
        }

        try {
            // An interrupt during this wait is printed, and the refresh carries on.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        handler.post(new Runnable() {

            public void run() {
            }
        });

        if(interruptConnection) {
            Log.e("RazerBleAdapter", "interrupted3");
            return false;
        }

        if(interruptConnection) {
            Log.e("RazerBleAdapter", "interrupted4");
            return false;
        }

        if(!updateFirmwareVersion(adapter)) {
            Log.e("RazerBleAdapter", "FAILED to get version");
            return false;
        }

        updateThermometer(adapter);

        // Throttled inside updateFanSpeed, so calls within 10 s of the last read keep the cached
        // value.
        updateFanSpeed(adapter);

        if(!updateCurrentEffects(adapter)) {
            Log.e("razer hazel", "failed to update effects from device");
            handler.post(new Runnable(){
                @Override
                public void run(){

                }
            });
            return false;
        }


        if(!updateTimeout(adapter)) {
            Log.e("razer hazel", "failed to auto shutoff");
            return false;
        }

        lastDeviceUpdate = System.currentTimeMillis();
        return true;
    }

    /**
     * Reads the revision string and stores one int per character, parsing each as a decimal digit,
     * so "1207" becomes [1,2,0,7]. A non-digit character such as a dot throws, which is caught and
     * returns false. The array has already been replaced by then, so digits parsed before that
     * point are kept and the rest stay 0.
     */
    @Override
    public boolean updateFirmwareVersion(RazerBleAdapter adapter) {
        try {
            byte[] data = adapter.readRequestFromCharacteristic(address, deviceManufacturerUUID, fimrwareRevisionUUID, 300);
            String s = new String(data);
            device_firmware_version = new int[s.length()];

            for(int x = 0; x < s.length(); x++) {
                int p = Integer.parseInt(String.valueOf(s.charAt(x)));
                device_firmware_version[x] = p;
            }
            System.out.println("");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Brightness is read together with the effect in getEffectByZoneId(adapter), so this does
     * nothing and reports success.
     */
    @Override
    public boolean updateBrightness(RazerBleAdapter adapter) {
        return true;
    }


    @Override
    public byte[][] createSetFanSpeed(FanSpeedSettings fanSpeedSettings) {
        incrementTransactionId();
        byte byteArray1[] = new byte[] {

                (byte) transactionId, 0x6, 0x0, 0x0, 0x11, 0x1, 0x01, 0x00,
        };
             byte byteArray2[] = null;
        if(getFirmwareVersionPadded().compareTo("01.00.00.01") < 0) {
            byteArray2 = new byte[]{0x01, 0x00, 0x00, (byte) fanSpeedSettings.value, 0x00, (byte) fanSpeedSettings.value};
        } else {
            byteArray2 =   new byte[] {0x01, 0x00, (byte) fanSpeedSettings.value, 0x00, (byte) fanSpeedSettings.value, 0x00};
        }


        return new byte[][]{
                byteArray1, byteArray2};
    }

    /**
     * Four bytes with no transaction id; the last byte is 1 when auto pause is selected and 0
     * otherwise.
     */
    @Override
    public byte[] createSetAutoPauseCommand(boolean autoPauseSelected) {
        return new byte[] {
                (byte) 0xa2, 0x00, 0x01, autoPauseSelected ? (byte) 0x01 :  (byte) 0x00
        };
    }

    /**
     * Builds a seven-byte command: the five-byte query prefix with 7 in place of 5 and 2 as the
     * command byte, then the speed, then a checksum over the six bytes before it. The checksum is
     * computed while the list holds exactly those six bytes, so it must remain the last append.
     */
    @Override
    public boolean setFanSpeed(RazerBleAdapter adapter, FanSpeedSettings fanSpeedSetting) {

        Log.e("RazerBleAdapter", "\n\nThreadName:" + Thread.currentThread().getName());

        ArrayList<Byte> arrayList0 = new ArrayList<>();
        arrayList0.add((byte) -91);
        arrayList0.add((byte) 0);
        arrayList0.add((byte) 0);
        arrayList0.add((byte) 7);
        arrayList0.add((byte) 2);
        arrayList0.add( (byte) fanSpeedSetting.value);
        arrayList0.add(ByteArrayhelper.getCheckSum(arrayList0));



        byte[] command =  Bytes.from(arrayList0).array();

               try {
            adapter.sendSynchronizedCommandPenny(
                    address,
                    command,
                    500,
                    2,
                    "set_fan_speed",
                    false
            );

            // The cached speed changes only after the send returns without throwing.
            fanSpeedValue = (byte) fanSpeedSetting.value;
            System.out.println("");
            return true;

        } catch (ProtocolException e) {
            // A protocol error is rethrown unchecked, while any other failure simply returns
            // false.
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Five-byte fan speed query whose reply byte 5 is read in updateFanSpeed. The other queries
     * here differ from it only in the last byte: -127 for the effect, -125 for temperature and
     * -122 for the timeout.
     */
    @Override
    public byte[] createGetFanSpeed() {

        byte[] preCommand = new byte[]{
                -91,
                0,
                0,
                5,
                -126
        };
        return preCommand;
    }

    /**
     * Stores reply byte 5 in the battery field. A protocol error counts as success and leaves the
     * old value; any other failure returns false.
     */
    @Override
    public boolean updateThermometer(RazerBleAdapter adapter) {


        Log.e("RazerBleAdapter", "\n\nThreadName:" + Thread.currentThread().getName());

        byte[] command =  createUpdateThermometerCommand();

        try {
            byte[] value = adapter.sendSynchronizedCommandPenny(address, command, 500, 2, "get temperature", true);
            battery = value[5];
            System.out.println("");
            return true;
        } catch (ProtocolException e) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores reply byte 5 as both fanSpeedValue and lastNonFanOFF. Protocol errors are rethrown
     * unchecked; other failures return false.
     */
    @Override
    public boolean updateFanSpeed(RazerBleAdapter adapter) {

        Log.e("RazerBleAdapter", "\n\nThreadName:" + Thread.currentThread().getName());
        try {
            // polled at most once every 10 seconds
            if(System.currentTimeMillis() - 10000 < lastFanSpeedUpdate)
                return true;

            // This point is reached only when at least 10 s have passed. With the last read at
            // 100000 ms, a call at 105000 returns early, while one at 110000 gets here.
            byte[] command =  createGetFanSpeed();

            byte[] value = adapter.sendSynchronizedCommandPenny(address, command, 500, 2, "get_Fan_speed",false);
            fanSpeedValue = value[5];
            lastNonFanOFF = fanSpeedValue;
            lastFanSpeedUpdate = System.currentTimeMillis();

        } catch (ProtocolException e) {
            throw new RuntimeException(e.getMessage());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public byte notificationIdBatteryUpdate() {
        return 0x31;
    }

    /**
     * Eight-byte charging-state request with a fresh transaction id; it differs from the firmware
     * version request only in bytes 4 and 5.
     */
    @Override
    public byte[] createGetChargingState() {
        incrementTransactionId();
        return new byte[]{
                (byte) transactionId, 0x00, 0x00, 0x00, 0x05, (byte) 0x85, 0x00, 0x00};
    }

    @Override
    public byte[] createGetFirmwareVersion() {
        incrementTransactionId();
        return new byte[]{
                (byte) transactionId, 0x00, 0x00, 0x00, 0x00, (byte) 0x81, 0x00, 0x00};
    }

    /**
     * Encodes the effect and brightness into one command and sends it. nonOffEffect is updated
     * before sending, so it changes even if the send fails. Brightness and currentEffects change,
     * and the device is saved through the device manager, only after the send returns. Any
     * exception returns false.
     */
    @Override
    public boolean applyFirmwareEffect(RazerBleAdapter adapter, Effect effect, int brightness) {
        Log.e("RazerBleAdapter", "\n\nThreadName:" + Thread.currentThread().getName());

        byte[] command = ChromaFirmwareEffectFactoryProtocol3.chromaEffectPenny(effect,  brightness);

        if(!(effect instanceof Offeffect)) {
            nonOffEffect = Arrays.asList(effect);
        }

        try {
            adapter.sendSynchronizedCommandPenny(
                    address,
                    command,
                    400,
                    3,
                    "apply_firmware",true);

            zoneBrightness = Arrays.asList(brightness);
            currentEffects = Arrays.asList(
                    effect);

            RazerDeviceManager.getInstance().saveAudioDevice(Arrays.<BluetoothDevice>asList(
                    this));

            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Four bytes with no transaction id; the last byte is the setting's value.
     */
    @Override
    public byte[] createSetTimeoutCommand(TimeoutSettings v) {
        return new byte[] {
                (byte) 0xa7, 0x00, 0x01, (byte) v.value
        };
    }

    /**
     * Builds the same five bytes as createPennyAutoShutoff: the query prefix with -122 as the
     * command byte.
     */
    @Override
    public byte[] createGetTimeoutCommand() {
        ArrayList<Byte> arrayList0 = new ArrayList<>();
        arrayList0.add((byte) -91);
        arrayList0.add((byte) 0);
        arrayList0.add((byte) 0);
        arrayList0.add((byte) 5);
        arrayList0.add((byte) -122);

        return Bytes.from(arrayList0).array();
    }

    @Override
    public byte[] createPennyAutoShutoff() {
        ArrayList<Byte> arrayList0 = new ArrayList<>();
        arrayList0.add((byte) -91);
        arrayList0.add((byte) 0);
        arrayList0.add((byte) 0);
        arrayList0.add((byte) 5);
        arrayList0.add((byte) -122);
        return Bytes.from(arrayList0).array();
    }

    /**
     * Temperature query, the five-byte prefix with -125 as the command byte, sent by
     * updateThermometer.
     */
    @Override
    public byte[] createUpdateThermometerCommand() {
        ArrayList<Byte> arrayList0 = new ArrayList<>();
        arrayList0.add((byte) -91);
        arrayList0.add((byte) 0);
        arrayList0.add((byte) 0);
        arrayList0.add((byte) 5);
        arrayList0.add((byte) -125);

        return Bytes.from(arrayList0).array();
    }

    /**
     * Parcelable requires this creator; it rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<Penny> CREATOR
            = new Parcelable.Creator<Penny>() {
        @Override
        public Penny createFromParcel(Parcel in) {
            return new Penny(in);
        }

        @Override
        public Penny[] newArray(int size) {
            return new Penny[size];
        }
    };
}
