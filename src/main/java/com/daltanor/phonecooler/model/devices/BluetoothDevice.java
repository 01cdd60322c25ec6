/*
 * Models one BLE accessory: its fixed description (service and characteristic UUIDs, UI resource
 * ids, lists of supported settings), its last-known setting values, and the request/reply helpers
 * that read and write those values through the BLE adapter. Each update method sends a short
 * command built by a create method, reads fixed offsets from the returned bytes and stores them in
 * fields. Each set method sends a command and then either stores the requested value or reads it
 * back. Many create and update methods return null or false here and are meant to be overridden
 * per device, so flows such as updateFromDevice depend on a subclass for their commands. The state
 * travels between components as a Parcelable whose write and read orders must match field for
 * field, and nested converters turn chroma configurations, effect lists and effect maps into
 * database column values.
 */
package com.daltanor.phonecooler.model.devices;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import at.favre.lib.bytes.Bytes;

import com.dorlaren.model.ChromaConfiguration;
import com.google.gson.Gson;
import com.daltanor.commonbluetooth.base.ble.BleDeviceTimeoutException;
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;
import com.daltanor.commonbluetooth.base.ble.ProtocolException;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;
import com.daltanor.phonecooler.adapters.interfaces.IBatteryAdapter;
import com.daltanor.phonecooler.adapters.interfaces.IFirmwareUpdateAdapter;
import com.daltanor.phonecooler.model.AncSettings;
import com.daltanor.phonecooler.model.AutoPauseSettings;
import com.daltanor.phonecooler.model.EQSettings;
import com.daltanor.phonecooler.model.FanSpeedSettings;
import com.daltanor.phonecooler.model.Features;
import com.daltanor.phonecooler.model.GamingModeSettings;
import com.daltanor.phonecooler.model.LanguageSettings;
import com.daltanor.phonecooler.model.MicSettings;
import com.daltanor.phonecooler.model.QUICKSettings;
import com.daltanor.phonecooler.model.QuickConnectHost;
import com.daltanor.phonecooler.model.RangeBoosterSettings;
import com.daltanor.phonecooler.model.TapEvent;
import com.daltanor.phonecooler.model.TimeoutSettings;
import com.daltanor.phonecooler.model.TouchFunction;
import com.daltanor.phonecooler.model.effects.Effect;
import com.daltanor.phonecooler.model.effects.EffectFactory;
import com.daltanor.phonecooler.model.effects.EffectProperties;
import com.daltanor.phonecooler.model.effects.EffectType;

import io.objectbox.converter.PropertyConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides the save states, most of them, but not current color picket states, and
 * useful info on the device itself.
 * You should inherit this class and add the states you want to save locally
 */
public class BluetoothDevice implements Parcelable {
    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor UUID (0x2902), the
     * descriptor written on a characteristic to switch its notifications on.
     */
    public static final String NOTIFY_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Parcelable factory used by the framework; it always builds the base class, so a parceled
     * subclass comes back as a plain BluetoothDevice carrying only the parceled fields.
     */
    public static final Parcelable.Creator<BluetoothDevice> CREATOR = new Parcelable.Creator<BluetoothDevice>() {
        @Override
        public BluetoothDevice createFromParcel(Parcel in) {
            return new BluetoothDevice(in);
        }

        @Override
        public BluetoothDevice[] newArray(int size) {
            return new BluetoothDevice[size];
        }
    };

    public long id = 0;
    /**
     * Service UUID used for the scan filter whenever scanningService is empty.
     */
    public String serviceUUID = "";
    /**
     * Takes precedence over serviceUUID in createScanFilter and is the only UUID isMatch compares;
     * because isMatch compares against UUID.toString(), which yields lowercase hex, this value
     * must be lowercase to ever match.
     */
    public String scanningService = "";
    public String writeUuid = "";
    public String readUuid = "";
    /**
     * Not written to the parcel, so an unparceled copy holds null here; initFromScanResult sets
     * it.
     */
    public ScanResult tempScanResult; // created at runtime
    public Boolean isActive = true;
    public int deviceNameResource = 0; // device name in human
    public int deviceImageResource = -1; // image for a nice UI
    public int deviceNameImageResource = -1; //for overlay on device image
    public int deviceNameChromaImageResource = -1;
    public int deviceEditionResource = 0;
    public long lastDeviceUpdate = 0;
    /**
     * getBatteries answers from the cached battery value while fewer than 20000 ms have passed
     * since this timestamp; only a successful read advances it, and it is not parceled.
     */
    public long lastBatteryUpdate = 0; // so we don't always ask for batteries over and over...
    public long lastFanSpeedUpdate = 0;

    public int lastNonFanOFF = 2;
    public byte fanSpeedValue = 0;
    public List<FanSpeedSettings> supportedFanSpeed;
    /**
     * transient keeps this flag out of Java serialization and out of the Gson copy made by
     * cloneAndUpcast; writeToParcel skips it as well.
     */
    public transient boolean saveToSharedStorage = false;
    public int device_id;
    public String name;
    public String address;
    /**
     * initFromScanResult compares this with byte 2 of the manufacturer data only when the value is
     * zero or more.
     */
    public byte editionId = -1; //if negative, don't use edition Id
    public int maxMtu = 90;
    public int connectionTimeout = 6000;

    public int retries = 2; // retries on low level communication
    public boolean disconnectOnBackground = false;
    public int bandTimeout = 1000;
    public long initialScanTimeMS = 2500;
    public String family;
    public String firmwarePath; // where the firmware is stored on disk
    public String minVolumeControlFWVersion = "09.09.09.09";
    public byte[] scanData;
    /**
     * volatile so a write from one thread is visible to reads on other threads; this field is not
     * parceled.
     */
    volatile public int connectionStatus = 0;
    public int lastRssi = 0;
    public byte timeoutSettingsValue = 0;
    public byte languageValue = 0;
    public short languageValueV2 = 0;
    public byte chromaValue = 0;
    public float chromaBrightness = 255;
    public String faqUrl = "https://cdn.example/penny/penny_redirect.html";
    public int masterGuideResource = 0;
    public boolean autoSystemPair = false;
    public boolean autoSystemPairMinus1 = false;
    public boolean lateMtuChange = false;
    public int maxBand = 10;
    public int minBand = 0;
    public byte quickSettingsValue = 0;
    public List<TapEvent> supportedTouchGestures = null;
    public List<QUICKSettings> supportedQuickSettings;
    /**
     * volatile for cross-thread visibility; not parceled, so it is false after unparceling.
     */
    public volatile boolean interruptConnection = false;
    public Boolean requirePair = false;
    /**
     * Number of leading entries of device_firmware_version that needsUpdate compares.
     */
    public int firmwareVersionLength = 4;
    public byte[] audioStatus;
    public boolean isPrimary = true;
    public boolean isStandalone = true;
    public boolean isLeft = true;
    public byte[] bandValues;
    public byte micEqValue;
    public String tutorial;
    public int editionCirclesResource = -1;
    public boolean isCharging = false;
    public List<EffectProperties> supportedProperties;
    public List<Integer> zoneId;
    public List<List<EffectType>> zoneSupportedEffects;
    public List<Integer> zoneNameResource;
    public List<Effect> currentEffects;
    public List<Effect> nonOffEffect;

    public List<Integer> zoneBrightness;
    /**
     * Filled by updateFirmwareVersion or updateAllFirmwareVersion with res.length - 3 slots, of
     * which only the first four are written; the padded and pretty formatters read entries 0 to 3.
     */
    public int device_firmware_version[];
    public ChromaConfiguration zone1Config;
    public ChromaConfiguration zone2Config;
    public ChromaConfiguration zone3Config;
    public boolean notaskedForNotification = true;
    public String serial;
    public List<AutoPauseSettings> supportedAutoPauseSettings;
    public byte autoPauseValue; //autopause
    public List<Features> features;
    public TouchFunction touchFunction;
    public List<AncSettings> supportedAncSettings;
    public byte ancValue;
    public List<EQSettings> supportedEQ;
    public byte eqValue;
    public List<MicSettings> supportedMicSettings; // mic setting
    public byte modelId;
    public byte productType;
    public String touchMapping;// description of touch, e.g. a file to load /gesture maps /
    /**
     * Six rows of four fields, one row per firmware, filled by
     * updateLanguageValueAndCompleteFirmwares with values in 0..255.
     */
    public int complete_firmwares[][];
    /**
     * Battery percentage 0..100 as last computed by getBatteries; volatile so readers on other
     * threads see the latest value.
     */
    public volatile int battery;
    public List<TimeoutSettings> supportedTimeout;
    public List<GamingModeSettings> supportedGamingModeSettings;
    public byte gamingModeValue;
    public List<LanguageSettings> supportedLanguage;
    public byte[] optionalClassicMac;
    public List<RangeBoosterSettings> supportedRangeBoosterSettings;
    public byte rangeBoosterValue;
    public String masterGuide;

    public IFirmwareUpdateAdapter firmwareUpdateAdapter;

    public IBatteryAdapter batteryAdapter;
    public List<QuickConnectHost> quickConnectHostHistory;

    /**
     * Runs the touch-mapping hook so a subclass that overrides initTouchMappingValues gets its
     * defaults at construction; the Parcel constructor does not call it.
     */
    public BluetoothDevice() {
        initTouchMappingValues();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; inserting, removing or
     * reordering a field on one side only shifts every later read. Fields not carried in the
     * parcel, such as lastBatteryUpdate, currentEffects, supportedFanSpeed and both adapters, keep
     * their initializer values.
     */
    public BluetoothDevice(Parcel in) {
        id = in.readLong();
        serviceUUID = in.readString();
        writeUuid = in.readString();
        readUuid = in.readString();
        isActive = in.readByte() != 0;
        deviceNameResource = in.readInt();
        deviceEditionResource = in.readInt();
        deviceImageResource = in.readInt();
        deviceNameImageResource = in.readInt();
        deviceNameChromaImageResource = in.readInt();
        device_id = in.readInt();
        name = in.readString();
        address = in.readString();
        scanData = in.createByteArray();
        device_firmware_version = in.createIntArray();
        // Supported-setting lists travel as int arrays and each settings type maps them back to
        // its enum constants.
        supportedEQ = EQSettings.getByOrdinalArray(in.createIntArray());
        supportedMicSettings = MicSettings.getByOrdinalArray(in.createIntArray());
        supportedTimeout = TimeoutSettings.getByOrdinalArray(in.createIntArray());
        tutorial = in.readString();
        touchMapping = in.readString();
        productType = in.readByte();
        modelId = in.readByte();
        eqValue = in.readByte();
        isPrimary = in.readByte() != 0;
        isLeft = in.readByte() != 0;
        battery = in.readInt();
        requirePair = in.readByte() != 0;
        audioStatus = in.createByteArray();
        lastRssi = in.readInt();
        isStandalone = in.readByte() != 0;
        maxMtu = in.readInt();
        connectionTimeout = in.readInt();
        serial = in.readString();
        timeoutSettingsValue = in.readByte();
        supportedAutoPauseSettings = AutoPauseSettings.getByOrdinalArray(in.createIntArray());
        autoPauseValue = in.readByte();
        features = Features.getByOrdinalArray(in.createIntArray());
        // TouchFunction is rebuilt from an int array by its own factory, matching
        // TouchFunction.toIntArray on the write side.
        touchFunction = TouchFunction.createByInt(in.createIntArray());
        ancValue = in.readByte();
        supportedAncSettings = AncSettings.getByOrdinalArray(in.createIntArray());
        supportedGamingModeSettings = GamingModeSettings.getByOrdinalArray(in.createIntArray());
        gamingModeValue = in.readByte();
        autoSystemPair = in.readByte() != 0;
        autoSystemPairMinus1 = in.readByte() != 0;
        supportedLanguage = LanguageSettings.getByValueArray(in.createIntArray());
        supportedRangeBoosterSettings = RangeBoosterSettings.getByOrdinalArray(in.createIntArray());
        rangeBoosterValue = in.readByte();
        faqUrl = in.readString();
        masterGuide = in.readString();
        scanningService = in.readString();
        firmwarePath = in.readString();
        family = in.readString();
        bandValues = in.createByteArray();
        micEqValue = in.readByte();
        retries = in.readInt();
        bandTimeout = in.readInt();
        chromaValue = in.readByte();
        chromaBrightness = in.readFloat();
        System.out.println();
        disconnectOnBackground = in.readByte() != 0;
        editionId = in.readByte();
        quickSettingsValue = in.readByte();
        masterGuideResource = in.readInt();
        optionalClassicMac = in.createByteArray();
        minVolumeControlFWVersion = in.readString();
        initialScanTimeMS = in.readLong();
        // minimum_chroma_versionResource is declared further down, but its -1 initializer runs
        // before this constructor body, so this read replaces it.
        minimum_chroma_versionResource = in.readInt();

    }

    /**
     * True only when one of the UUIDs cached on the platform device equals scanningService as a
     * string; null device, null UUID array or an empty array all give false.
     */
    public boolean isMatch(android.bluetooth.BluetoothDevice device) {
        if (device == null) return false;
        if (device.getUuids() == null) return false;
        if (device.getUuids().length == 0) return false;
        ParcelUuid[] uuids = device.getUuids();
        for (ParcelUuid uuid : uuids) {
            if (uuid.getUuid().toString().equals(scanningService)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by every instance (static); createSetFanSpeed puts it in the first byte of its header
     * command. Values stay in the range 10..254.
     */
    protected static int transactionId = 10;

    /**
     * Wraps back to 10 once the counter passes 254, e.g. 254 becomes 255 and is reset to 10, so
     * 10..254 repeat in a cycle.
     */
    public static void incrementTransactionId() {
        transactionId++;
        if (transactionId > 254) {
            transactionId = 10;
        }
    }

    /**
     * Formats optionalClassicMac as uppercase two-digit hex pairs separated by colons, e.g. {0x0A,
     * 0x1B, 0xFF} gives "0A:1B:FF". A null array, or an empty one whose substring call fails, ends
     * in the catch and returns null.
     */
    public String getOptionalClassicAddress() {
        try {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < optionalClassicMac.length; i++) {
                sb.append(String.format("%02X", optionalClassicMac[i]));
                sb.append(":");
            }
            String text = sb.toString();
            text = text.substring(0, text.length() - 1); // drop trailing colon
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Key combines model and product type, e.g. modelId 3 and productType 1 give
     * "shown_tutorial_p:3,cat:1", so every device of the same model and category shares one key.
     */
    public String createShownTutorialKey() {
        return "shown_tutorial_p:" + modelId + ",cat:" + productType;
    }

    public int minimum_chroma_versionResource = -1;

    /**
     * Three-byte request with the feature ID, command ID and payload-length layout labelled in
     * createSetEqBands; the length is zero because the request carries no data. updateEqBandValues
     * sends it.
     */
    static byte[] getEqBands() {
        byte command[] = new byte[]{(byte) 0x15, 0x00, 0x0};
        return command;
    }

    /**
     * Frame is feature ID, command ID, band count, then one byte per band. Example: values {3, -2,
     * 5} give 0x95 0x00 0x03 0x03 0xFE 0x05. Each value keeps only its low eight bits, so 300 is
     * sent as 44, and a count above 255 wraps the length byte the same way.
     */
    static byte[] createSetEqBands(int[] values) {
        ArrayList<Byte> command_parts = new ArrayList<>();
        command_parts.add((byte) 0x95); // feature ID
        command_parts.add((byte) 0x00); // command ID
        command_parts.add((byte) values.length);
        for (int i = 0; i < values.length; i++) {
            command_parts.add((byte) values[i]);
        }
        byte command[] = Bytes.from(command_parts).array();
        return command;
    }

    /**
     * Two-digit padding for version fields: 7 becomes "07" and 12 stays "12"; values of 100 or
     * more come out with three digits.
     */
    private static String paddInt(short no) {
        if (no < 10) {
            return "0" + no;
        } else {
            return "" + no;
        }
    }

    /**
     * Builds a filter on a single service UUID, preferring scanningService over serviceUUID;
     * UUID.fromString throws IllegalArgumentException if the chosen string is not a valid UUID.
     */
    public ScanFilter createScanFilter() {
        String service = serviceUUID;
        if (!TextUtils.isEmpty(scanningService)) {
            service = scanningService;
        }
        return new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString(service))).build();
    }

    /**
     * Reply byte 2 gives the band count and the band values start at index 3. Example: reply {h,
     * h, 3, 7, 9, 2} sets bandValues to {7, 9, 2}. A failed send, or a payload longer than the
     * stated count, ends in the catch and returns false with bandValues unchanged.
     */
    public boolean updateEqBandValues(RazerBleAdapter bleAdapter) {
        try {
            byte[] res = bleAdapter.sendSchronizedCommandByAddress(address, getEqBands(), 200, 2);

            byte[] eqValues = new byte[res[2]];
            int i = 0;
            for (int ii = 3; ii < res.length; ii++) {
                eqValues[i++] = res[ii];
            }
            this.bandValues = eqValues;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public byte[] createGetClassicMacAddress() {
        byte command[] = new byte[]{(byte) 0x26, 0x00, 0x0};
        return command;
    }

    /**
     * Copies the reply bytes from index 3 onward into a new six-byte optionalClassicMac;
     * getOptionalClassicAddress formats the result. A failed send, or a payload of more than six
     * bytes, returns false.
     */
    public boolean updateClassicMac(RazerBleAdapter bleAdapter) {
        try {
            byte[] res = bleAdapter.sendSchronizedCommandByAddress(address, createGetClassicMacAddress(), 200, 2);

            byte[] eqValues = new byte[res[2]];
            this.optionalClassicMac = new byte[6];
            int i = 0;
            for (int ii = 3; ii < res.length; ii++) {
                optionalClassicMac[i++] = res[ii];
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sends the eq band values to the device.
     *
     * @param bleAdapter adapter used to send the command
     * @param values     one value per band
     * @return true if the device acknowledged the command
     * @throws BleDeviceTimeoutException
     * @throws InterruptedException
     */
    public boolean setEqBandValues(RazerBleAdapter bleAdapter, int[] values) throws BleDeviceTimeoutException, InterruptedException {
        byte[] setEqCommand;

        long now = System.currentTimeMillis();
        setEqCommand = createSetEqBands(values);

        byte[] returnvaluecheck = bleAdapter.sendSchronizedCommandByAddress(address, setEqCommand, 300, 3);
        // The command counts as accepted only when the reply byte at index 3 is zero; a reply
        // shorter than four bytes throws ArrayIndexOutOfBoundsException to the caller because
        // nothing here catches it.
        return returnvaluecheck[3] == 0;
    }

    /**
     * Request whose raw reply updateSerial turns into the serial string.
     */
    public byte[] createGetSerial() {
        byte command[] = new byte[]{(byte) 0x0, 0x00, 0x0};
        return command;
    }

    public byte[] createGetAudioStatus() {
        byte command[] = new byte[]{(byte) 0x10, 0x00, 0x0};
        return command;
    }

    public List<AncSettings> getSupportedAncSettings() {
        return supportedAncSettings;
    }

    /**
     * Same bytes as createGetFirmware; the firmware and language readers below send this one.
     */
    public byte[] createGetFirmwareVersion() {
        byte command[] = new byte[]{(byte) 0x02, 0x00, 0x0};
        return command;
    }

    public TouchFunction getTouchFunction() {
        return touchFunction;
    }

    public List<Features> getFeatures() {
        return features;
    }

    /**
     * Reads the timeout setting from byte 5 of the reply. The base createPennyAutoShutoff returns
     * null, so a subclass must supply the command. A ProtocolException is rethrown unchecked so it
     * reaches the caller, while every other failure just returns false.
     */
    protected boolean updatePennyAutoShutoff(// autopause
                                             RazerBleAdapter bleAdapter) {
        Log.e("RazerBleAdapter", "\n\nThreadName:" + Thread.currentThread().getName());

        try {
            byte[] returnvalue = bleAdapter.sendSynchronizedCommandPenny(address, createPennyAutoShutoff(), 500, 2, "get_Fan_speed", false);

            int batteryLevel = (int) returnvalue[5];
            timeoutSettingsValue = (byte) batteryLevel;
        } catch (ProtocolException pe) {
            throw new RuntimeException(pe.getMessage());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public byte[] createPennyAutoShutoff() {
        return null;
    }

    /**
     * The reply is not inspected, so true only means the send did not throw. bytes must hold at
     * least six entries: createSetQuickConnectDevice runs before the try, so a shorter array
     * throws to the caller instead of returning false.
     */
    public boolean quickConnect(RazerBleAdapter bleAdapter, byte[] bytes) {// quick connect
        byte[] command = createSetQuickConnectDevice(bytes);
        try {
            byte[] res = bleAdapter.sendSchronizedCommandByAddress(address, command, 500, 2, "connecttohost");
        } catch (Exception r) {
            r.printStackTrace();
            return false;
        }
        return true;
    }

    // host history list
    public boolean updateQuickConnectHostHistory(RazerBleAdapter bleAdapter) {
        // Only the primary device keeps a host history; other devices report success and leave the
        // list untouched.
        if (!isPrimary()) return true;
        try {
            byte[] command = createGetQuickConnectHostHistoryCommand();
            byte[] returnvalue = bleAdapter.sendSchronizedCommandByAddress(address, command, 500, 2, "getconnected host history");
            List<QuickConnectHost> hostHistory = new ArrayList<>();
            // Byte 2 is the payload length, so zero means the device has no hosts and the stored
            // list is replaced with an empty one.
            if (returnvalue[2] == 0x00) { //empty list
                quickConnectHostHistory = new ArrayList<>();//wipe list
                return true;
            }
            // Entries follow from index 3 as [length L][connected flag][6 MAC bytes][L - 7 name
            // bytes], so L counts the flag, the MAC and the name. Example: L = 10, flag 1, six MAC
            // bytes, then the three bytes of "PC1" yield host "PC1" marked CONNECTED.
            int x = 3;
            List<Byte> mac = null;
            ArrayList<Byte> nameLength = null;
            int l = 0;
            boolean isConnected = false;

            try {
                while (x < returnvalue.length) {// a parser
                    // mac == null marks the start of an entry. This branch consumes both the
                    // length byte and the flag byte, and the shared x++ at the bottom of the loop
                    // then moves onto the first MAC byte.
                    if (mac == null) {// start of a new entry
                        byte length = returnvalue[x];// length of a new host entry
                        mac = new ArrayList<>();
                        l = length - 7;// name length is the entry length minus 7
                        nameLength = new ArrayList<>(l);// buffer for the host name
                        x++;
                        isConnected = returnvalue[x] > 0x00;
                    } else if (mac.size() < 6) {// collect the 6 MAC bytes
                        mac.add(returnvalue[x]);
                    } else { // collect the host name
                        nameLength.add(returnvalue[x]);
                        // Once L - 7 name bytes have been collected, the name is decoded as UTF-8,
                        // the host is added, and both buffers are reset to null so the next byte
                        // is read as a new length.
                        if (nameLength.size() == l) {// name complete
                            byte[] macByte = {mac.get(0), mac.get(1), mac.get(2), mac.get(3), mac.get(4), mac.get(5)};
                            byte[] nameByte = new byte[l];
                            for (int adj = 0; adj < l; adj++) nameByte[adj] = nameLength.get(adj);
                            QuickConnectHost host = new QuickConnectHost(new String(nameByte, "UTF-8"), macByte);
                            if (isConnected) host.connectionState = QuickConnectHost.CONNECTION_STATE.CONNECTION_CONNECTED;
                            else host.connectionState = QuickConnectHost.CONNECTION_STATE.CONNECTION_IDLE;
                            hostHistory.add(host);
                            mac = null; // restore to the beginning status
                            nameLength = null;
                        }
                    }
                    x++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            quickConnectHostHistory = hostHistory;
        } catch (Exception e) {
            quickConnectHostHistory = null;
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public byte[] createGetQuickConnectHostHistoryCommand() {
        return new byte[]{(byte) 0x2D, 0, 0};
    }

    /**
     * Nine-byte frame: command byte, zero, payload length 6, then the first six bytes of the given
     * MAC in order.
     */
    public byte[] createSetQuickConnectDevice(byte[] bytes) {
        return new byte[]{(byte) 0xAD, 0, 6, bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5]};
    }


    /**
     * Reads the timeout setting from byte 5 of the reply. A raw 0xFF is treated as unset: the
     * device is immediately set to TimeoutSettings.ON and the local value is forced to 0x01.
     */
    public boolean updateTimeout(// autopause / quicksettings
                                 RazerBleAdapter bleAdapter) {
        Log.e("RazerBleAdapter", "\n\nThreadName:" + Thread.currentThread().getName());

        try {
            byte[] command = createGetTimeoutCommand();
            byte[] returnvalue = bleAdapter.sendSynchronizedCommandPenny(address, command, 500, 2, "get_Fan_speed", false);

            //update timeout settings
            int batteryLevel = (int) returnvalue[5] & 0xFF;
            timeoutSettingsValue = (byte) batteryLevel;

            // The byte field holds 0xFF as -1, so the (byte) 0xff comparison is the one that
            // matches.
            if (timeoutSettingsValue == 0xFF || timeoutSettingsValue == (byte) 0xff) {
                setTimeoutValue(bleAdapter, TimeoutSettings.ON);
                timeoutSettingsValue = (byte) 0x01;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public byte getTimeoutSettingsValue() {
        return timeoutSettingsValue;
    }

    /**
     * update firmware and read settings from device
     */
    public synchronized boolean updateFromDevice(Context context, RazerBleAdapter bleAdapter) {

        // Runs first because it also reads languageValue from the last reply byte, and
        // checkFirmware needs that value to pick the language to load.
        if (!updateFirmwareVersion(bleAdapter)) {
            return false;
        }

        try {
            // Firmware-file problems are rethrown unchecked rather than returned as false, so
            // callers see them as exceptions.
            checkFirmware(context);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("firmware file format issue:" + e.getMessage());
        }

        // Touch mappings are refreshed after the firmware check and before any setting is read
        // back.
        initTouchMappingValues();

        // The base updateThermometer returns false, so a device that does not override it stops
        // here with false before its EQ is read.
        if (!updateThermometer(bleAdapter)) return false;
        if (!updateEq(bleAdapter)) return false;
        return true;
    }

    public void initTouchMappingValues() {
    }

    /**
     * This is where you should put everything needed for the device to check/start firmware update
     *
     * @param context
     * @throws Exception
     */
    public void checkFirmware(Context context) throws Exception {
        // Without a firmware adapter this does nothing.
        if (firmwareUpdateAdapter != null) {
            try {
                firmwareUpdateAdapter.assetsToCache(context);
                // Caching assets and loading them in the language named by languageValue may fail
                // without stopping the web check below; those errors are only printed.
                firmwareUpdateAdapter.loadToMemory(context, LanguageSettings.getByIntValue(languageValue).languageCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a failed asset load, and any exception it throws reaches
            // updateFromDevice.
            firmwareUpdateAdapter.checkForFirmwareUpdateFromWeb(context);
        }
    }

    /**
     * Four-byte frame ending in the setting's value, e.g. a setting whose value is 3 gives 0xA4
     * 0x00 0x01 0x03.
     */
    public byte[] createSetTimeoutCommand(TimeoutSettings timeoutSettings) {//auto pause / quickSettings
        byte command[] = new byte[]{(byte) 0xA4, 0x00, 1, (byte) timeoutSettings.value};
        return command;
    }

    public byte[] createGetTimeoutCommand() {
        byte command[] = new byte[]{(byte) 0x24, 0x00, 0};
        return command;
    }

    /**
     * No-op hook; subclasses that need system pairing override it.
     */
    public void systemPair(RazerBleAdapter bleAdapter) {
    }

    /**
     * Only an AutoPauseSettings value of 1 means enabled; every other value sends the disabled
     * form. After the send the setting is read back through updatePennyAutoShutoff, and an
     * unchecked exception from that read is caught here and reported as false.
     */
    public boolean setAutoPauseValue(RazerBleAdapter bleAdapter, AutoPauseSettings autopause) {
        byte[] command = createSetAutoPauseCommand(autopause.value == 1);
        try {
            byte[] returnvalue = bleAdapter.sendSchronizedCommandByAddress(address, command, 200, 2, "setAutoPauseCommand");
            updatePennyAutoShutoff(bleAdapter);
        } catch (Exception r) {
            r.printStackTrace();
            return false;
        }
        return true;
    }

    public byte[] createSetAutoPauseCommand(boolean enabled) {
        return null;
    }

    /**
     * Stores the requested value locally without reading it back from the device, once the send
     * has not thrown.
     */
    public boolean setRangeBooster(RazerBleAdapter bleAdapter, RangeBoosterSettings rangeBoosterSettings) {
        byte[] command = createRangeBooster(rangeBoosterSettings);
        try {
            byte[] returnvalue = bleAdapter.sendSchronizedCommandByAddress(address, command, 200, 2, "setGamingModeCommand");
            rangeBoosterValue = (byte) rangeBoosterSettings.value;
        } catch (Exception r) {
            r.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Unlike setRangeBooster, reads the mode back with updateGamingMode; that read's own success
     * is not checked.
     */
    public boolean setGamingMode(RazerBleAdapter bleAdapter, GamingModeSettings gamingModeSettings) {
        byte[] command = createSetGamingMode(gamingModeSettings);
        try {
            byte[] returnvalue = bleAdapter.sendSchronizedCommandByAddress(address, command, 200, 2, "setGamingModeCommand");
            updateGamingMode(bleAdapter);
        } catch (Exception r) {
            r.printStackTrace();
            return false;
        }
        return true;
    }

    public byte[] createSetGamingMode(// gaming mode
                                      GamingModeSettings gamingModeSettings) {
        return null;
    }

    /**
     * Range booster value is reply byte 3; on failure the field keeps its old value.
     */
    protected boolean updateRangeBooster(RazerBleAdapter bleAdapter) {
        byte[] command = createGetRangeBooster();
        try {
            byte[] returnvalue = bleAdapter.sendSchronizedCommandByAddress(address, command, 500, 2, "getRangeBoostercommand");
            rangeBoosterValue = returnvalue[3];
            System.out.println();
        } catch (Exception r) {
            r.printStackTrace();
            System.out.println();
            return false;
        }
        return true;
    }

    /**
     * Gaming mode value is reply byte 3; on failure the field keeps its old value.
     */
    protected boolean updateGamingMode(RazerBleAdapter bleAdapter) {// gaming mode
        byte[] command = createGetGamingMode();
        try {
            byte[] returnvalue = bleAdapter.sendSchronizedCommandByAddress(address, command, 500, 2, "getGamingModeCommand");
            gamingModeValue = returnvalue[3];
            System.out.println();
        } catch (Exception r) {
            r.printStackTrace();
            System.out.println();
            return false;
        }
        return true;
    }

    public byte[] createGetGamingMode() {// gaming mode
        return null;
    }

    public byte[] createRangeBooster(RangeBoosterSettings rangeBoosterSettings) {
        return null;
    }

    public byte[] createGetRangeBooster() {
        return null;
    }

    /**
     * Sends the preset and refreshes eqValue through updateEq; the refresh result is ignored, so
     * true only means the send succeeded.
     */
    public boolean setEqValue(RazerBleAdapter bleAdapter, EQSettings eqSettings) {// eq
        byte[] command = createSetEqCommand(eqSettings);
        try {
            byte[] returnvalue = bleAdapter.sendSchronizedCommandByAddress(address, command, 2000, 2, "setEQCommand");
            updateEq(bleAdapter);
        } catch (Exception r) {
            r.printStackTrace();
            return false;
        }
        return true;
    }

    public byte[] createSetEqCommand(// eq
                                     EQSettings eqSettings) {
        return null;
    }

    /**
     * Builds its own checksummed frame instead of using createSetTimeoutCommand; a
     * ProtocolException is rethrown unchecked and any other failure returns false.
     */
    public boolean setTimeoutValue( // quickSettings
                                    RazerBleAdapter bleAdapter, TimeoutSettings timeoutSetting) {

        Log.e("RazerBleAdapter", "\n\nThreadName:" + Thread.currentThread().getName());

        // Frame is feature ID, command ID, transaction ID, length 7 (the full frame including
        // checksum), category, value, then a checksum that ByteArrayhelper computes over the six
        // bytes before it.
        ArrayList<Byte> command_parts = new ArrayList<>();
        command_parts.add((byte) 0xA5); // feat id
        command_parts.add((byte) 0x00); // command id
        command_parts.add((byte) 0x00); // transaction id
        command_parts.add((byte) 0x07); // datalength in bytes
        command_parts.add((byte) 0x06); // categoryselect
        command_parts.add((byte) timeoutSetting.value); // timeout value

        command_parts.add(ByteArrayhelper.getCheckSum(command_parts)); //Add CheckSum
        byte command[] = Bytes.from(command_parts).array();
        try {
            byte[] returnvalue = bleAdapter.sendSynchronizedCommandPenny(address, command, 500, 2, "set_timout_value", false);
            //update timeout settings
            byte[] res = returnvalue;
            // The local value comes from the requested setting; the reply content is not checked.
            timeoutSettingsValue = (byte) timeoutSetting.value;
            System.out.println("");
        } catch (ProtocolException pe) {
            pe.printStackTrace();
            throw new RuntimeException(pe.getMessage());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the cached percentage when the last successful read was under 20 s ago. Otherwise it
     * sends the thermometer command and scales the first returned byte from 0..255 to 0..100.
     */
    public int getBatteries(RazerBleAdapter bleAdapter) {
        Log.e("RazerBleAdapter", "\n\nThreadName:" + Thread.currentThread().getName());
        if (System.currentTimeMillis() - lastBatteryUpdate < 20000L) {
            return battery;
        }

        try {
            byte returnvalue[] = bleAdapter.sendAndWaitFor2ndNotification(address, createUpdateThermometerCommand(), false, 1200);
            byte res = returnvalue[0];
            int batteryLevel = (int) res & 0xFF;
            // Example: raw 0xC0 is 192, 192 / 255 * 100 = 75.29, truncated to 75; raw 255 gives
            // exactly 100.
            batteryLevel = (int) (batteryLevel / 255.0f * 100);
            battery = batteryLevel;
            lastBatteryUpdate = System.currentTimeMillis();
            return battery;
        } catch (Exception e) {
            e.printStackTrace();
            // -1 signals failure to the caller; battery and lastBatteryUpdate stay as they were,
            // so the next call tries again.
            return -1;
        }
    }

    /**
     * Hook returning null; subclasses provide the command that getBatteries sends.
     */
    public byte[] createUpdateThermometerCommand() {
        return null;
    }

    /**
     * Hook returning false; updateFromDevice stops at this step unless a subclass overrides it.
     */
    public boolean updateThermometer(RazerBleAdapter bleAdapter) {
        return false;
    }

    /**
     * Hook returning 0; subclasses return the notification id that carries battery updates.
     */
    public byte notificationIdBatteryUpdate() {
        return 0;
    }


    /**
     * Charging when the first returned byte, read as a signed value, is 1 or more; false is
     * returned only when the exchange fails, and isCharging is then left unchanged.
     */
    public boolean getChargingStatus(RazerBleAdapter bleAdapter) {
        Log.e("RazerBleAdapter", "\n\nThreadName:" + Thread.currentThread().getName());

        try {
            byte res[] = bleAdapter.sendAndWaitFor2ndNotification(address, createGetChargingState(), false, 1200);

            int v = res[0];
            isCharging = v >= 1;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public byte[] createGetChargingState() {
        return null;
    }

    public byte[] createGetEqCommand() {
        return null;
    }


    /**
     * Stores the whole reply, header bytes included, as a string in the platform default charset;
     * this overload of the adapter call passes no retry count.
     */
    public boolean updateSerial(RazerBleAdapter bleAdapter) {
        try {
            System.out.println();
            byte[] res = bleAdapter.sendSchronizedCommandByAddress(address, createGetSerial(), 200, "getSerialCommand");
            this.serial = new String(res);

            System.out.println();
        } catch (Exception r) {
            r.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * special case: language settings: language value is index 0+ 1+
     */
    public boolean updateLanguageValueAndCompleteFirmwares(RazerBleAdapter bleAdapter) {
        try {
            System.out.println();
            byte[] res = bleAdapter.sendSchronizedCommandByAddress(address, createGetFirmwareVersion(), 400, 2, "getFirmwareversionCommand");
            // The last reply byte carries the language index, and is read before the firmware
            // fields.
            this.languageValue = res[res.length - 1];
            // Room for six firmwares of four fields; a reply holding more than six complete groups
            // overflows the array and returns false.
            this.complete_firmwares = new int[6][4]; //up to 6 firmwares
            ArrayList<Byte> res_parts = new ArrayList<>();
            int index = 0;
            // Payload bytes from index 3 are grouped in fours; a trailing group of fewer than four
            // bytes is ignored. Example: a 12-byte reply gives firmwares from bytes 3..6 and
            // 7..10, and byte 11 only sets the language.
            for (int jj = 3; jj < res.length; jj++) {
                res_parts.add(res[jj]);

                if (res_parts.size() == 4) {
                    byte[] firmwareFields = Bytes.from(res_parts).array();
                    for (int ii = 0; ii < 4; ii++) {
                        this.complete_firmwares[index][ii] = firmwareFields[ii] & 0xFF;//cast to int with full range
                        // The first firmware is also copied into device_firmware_version, which
                        // must already hold at least four entries or the method returns false.
                        if (index == 0) //the very first firmware
                            this.device_firmware_version[ii] = (firmwareFields[ii] & 0xFF);
                    }
                    res_parts = new ArrayList<>();
                    index++;
                }
            }
        } catch (Exception r) {
            r.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads four version fields from reply bytes 3..6 and the language from the last byte.
     * Example: reply {h, h, h, 1, 2, 3, 4, 5} gives device_firmware_version {1, 2, 3, 4, 0} and
     * languageValue 5. A reply shorter than seven bytes ends in the catch and returns false.
     */
    public boolean updateFirmwareVersion(RazerBleAdapter bleAdapter) {
        try {
            System.out.println();
            byte[] res = bleAdapter.sendSchronizedCommandByAddress(address, createGetFirmwareVersion(), 400, 5, "getFirmwareversionCommand");
            this.device_firmware_version = new int[res.length - 3];
            this.languageValue = res[res.length - 1];
            int ii = 0;
            for (int i = 3; i < 7; i++) {
                byte v = res[i];
                this.device_firmware_version[ii++] = v;
            }
            System.out.println();
        } catch (Exception r) {
            r.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads the reply the same way as updateFirmwareVersion, assigning languageValue inside the
     * loop rather than before it.
     */
    public boolean updateAllFirmwareVersion(RazerBleAdapter bleAdapter) {
        try {
            System.out.println();
            byte[] res = bleAdapter.sendSchronizedCommandByAddress(address, createGetFirmwareVersion(), 400, 5, "getFirmwareversionCommand");
            this.device_firmware_version = new int[res.length - 3];
            int ii = 0;
            for (int i = 3; i < 7; i++) {// 4 fields
                byte v = res[i];
                this.device_firmware_version[ii++] = v;
                this.languageValue = res[res.length - 1];
            }

            System.out.println();
        } catch (Exception r) {
            r.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Keeps the complete raw reply; getAudioStatus hands it out as is.
     */
    public boolean updateAudioStatus(RazerBleAdapter bleAdapter) {
        try {
            byte res[] = bleAdapter.sendSchronizedCommandByAddress(address, createGetAudioStatus(), 300, 2, "getAudioStatusCommand");
            this.audioStatus = res;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Copies bd through Gson into the receiver's class, not bd's. Keys containing "resource" whose
     * value is 0 or -1 are dropped, as are lateMtuChange and connectionTimeout, so those fields
     * keep the target class's own defaults when Gson builds it with a no-argument constructor.
     * Example: bd with deviceImageResource -1 leaves the subclass's image resource in place. The
     * two effect lists are not passed through JSON; they are attached afterwards.
     */
    public BluetoothDevice cloneAndUpcast(BluetoothDevice bd) {

        Gson gson = new Gson();
        String obj = gson.toJson(bd);
        try {
            JSONObject jObject = new JSONObject(obj);
            Iterator<String> keys = jObject.keys();
            ArrayList<String> keyRemoves = new ArrayList<>();
            while (keys.hasNext()) {
                String key = keys.next();
                // Case-insensitive match; a "resource" key whose value is not an int makes getInt
                // throw, which is caught, and that key is kept.
                if (key.toLowerCase().contains("resource")) {
                    try {
                        if (jObject.getInt(key) == 0 || jObject.getInt(key) == -1)
                            keyRemoves.add(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            for (String key : keyRemoves) {
                jObject.remove(key);
            }
            if (jObject.has("lateMtuChange")) {
                jObject.remove("lateMtuChange");
            }
            if (jObject.has("connectionTimeout")) {
                jObject.remove("connectionTimeout");
            }
            obj = jObject.toString();


        } catch (Exception e) {
            // If any JSON step fails, the unfiltered Gson string is deserialized instead.
            e.printStackTrace();
        }

        BluetoothDevice ret = gson.fromJson(obj, this.getClass());
        // Effect lists are attached after deserialization as the same list objects held by bd.
        ret.currentEffects = bd.currentEffects;
        ret.nonOffEffect = bd.nonOffEffect;

        return ret;
    }

    /**
     * an instance of a genreically typed class, called by inherited instance
     * This creates a new instance of the inherited device, from which we then fill out the
     * specificity
     */
    public BluetoothDevice createInstance() {
        // Base version returns a plain BluetoothDevice; subclasses override it to return their own
        // type.
        return new BluetoothDevice();
    }

    public int getProfileResouceNameByZoneId(int x) {
        return 0;//subclass to override
    }

    public List<EffectType> getSupportedEffectsByZoneId(int x) {
        return null;//subclass to override
    }

    /**
     * Gets the current effect we expect to see on the device, you should keep this global flag updated w/ your own methods
     */
    public Effect getEffectByZoneId(int x) {
        return null;//subclass to override
    }

    public byte[] createGetRazerEditionId() {
        byte command[] = new byte[]{(byte) 0x01, 0x00, 0};
        return command;
    }

    public byte[] createGetFirmware() {
        byte command[] = new byte[]{(byte) 0x02, 0x00, 0};
        return command;
    }

    public byte[] createGetBrightness(int zone, int brightness_pct) {
        return new byte[0];
    }

    /**
     * Returns two arrays: a header built with a freshly incremented transactionId, then a payload
     * carrying the fan speed value twice. The increment comes first, so the first call after
     * start-up (counter 10) sends 11.
     */
    public byte[][] createSetFanSpeed(FanSpeedSettings fanSpeedSettings) {

        byte tempCommand[] = new byte[]{(byte) 0x01, 0x00, 0x00, (byte) fanSpeedSettings.value, 0x0, (byte) fanSpeedSettings.value};
        BluetoothDevice.incrementTransactionId();
        byte command[] = new byte[]{(byte) transactionId, 0x06, 0x00, 0x00, 0x11, 0x01, 0x01, 0x00};
        return new byte[][]{command, tempCommand};
    }

    public byte[] createGetFanSpeed() {
        return new byte[0];
    }

    public byte[] createGetMasterVolume() {
        byte command[] = new byte[]{(byte) 0x11, 0x00, 0};
        return command;
    }

    public boolean applyFirmwareEffect(RazerBleAdapter bleAdapter, Effect defaultEffect, int brightness) {
        return false;
    }

    public boolean applyBrightness(RazerBleAdapter bleAdapter, int brightnessPercent, int zone_id) {
        return false;
    }

    public byte[][] createBootGoToLoaderMode() {
        return new byte[][]{new byte[0]};
    }

    public byte[] createFactoryReset() {
        return new byte[0];
    }

    public byte[] getScanData() {
        return scanData;
    }

    public void setScanData(byte[] scanData) {
        this.scanData = scanData;
    }

    /**
     * Checks the first manufacturer-specific data entry of the advertisement against productType,
     * modelId and, when editionId is 0 or more, the edition. On a match the data becomes scanData
     * and the scan result is kept.
     */
    public void initFromScanResult(ScanResult scanResult) {
        try {
            // Address and RSSI are stored before validation, so they stay updated even when the
            // method then throws.
            this.address = scanResult.getDevice().getAddress();
            this.lastRssi = scanResult.getRssi();

            SparseArray<byte[]> manufDataMap = scanResult.getScanRecord().getManufacturerSpecificData();
            // Only the first manufacturer entry is examined; an absent or empty map fails here and
            // surfaces as the wrapped RuntimeException below.
            int key = manufDataMap.keyAt(0);
            byte manufData[] = manufDataMap.get(key);

            Log.e("bleadvertisement", "manufacturer data:" + ByteArrayhelper.toStringFlat(manufData));

            if (manufData[0] != productType || manufData[1] != modelId) {
                throw new RuntimeException("advertisement product type or model id doesn't match" + "prodType:" + manufData[0] + "vs" + productType + " modelId:" + manufData[1] + " 0vs " + modelId);
            }

            if (editionId > -1) {
                if (manufData[2] != editionId) {
                    throw new RuntimeException("Edition Id doesnt match");
                }
            }
            setScanData(manufData);
            this.tempScanResult = scanResult;
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including the mismatch exceptions above, is rethrown with the
            // "Unexpected advertisement data:" prefix.
            throw new RuntimeException("Unexpected advertisement data:" + e.getMessage());
        }

    }

    public long getId() {
        return id;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public String getWriteUuid() {
        return writeUuid;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public String getReadUuid() {
        return readUuid;
    }

    public boolean isActive() {
        return isActive;
    }

    public int getDeviceNameResource() {
        return deviceNameResource;
    }

    public int getDeviceEditionResource() {
        return deviceEditionResource;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Any difference in the first firmwareVersionLength entries counts, including an older version
     * passed in; the argument must have at least that many entries.
     */
    public boolean needsUpdate(int[] bao_cur_dawn_fw_ver) {
        int i;
        for (i = 0; i < firmwareVersionLength; i++) {
            if (this.device_firmware_version[i] != bao_cur_dawn_fw_ver[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return string in form that would be written on body of device
     */
    public String getFirmwareVersionPadded() {
        if (device_firmware_version == null) return "00.00.00.00";
        return paddInt((short) device_firmware_version[0]) + "." + paddInt((short) device_firmware_version[1]) + "." + paddInt((short) device_firmware_version[2]) + "." + paddInt((short) device_firmware_version[3]);
    }

    public String getFirmwareVersionPadded(int index) {
        if (device_firmware_version == null) return "00.00.00.00";
        String fw = null;
        try {
            fw = paddInt((short) device_firmware_version[0 + 4 * index]) + "." + paddInt((short) device_firmware_version[1 + 4 * index]) + "." + paddInt((short) device_firmware_version[2 + 4 * index]) + "." + paddInt((short) device_firmware_version[3 + 4 * index]);
        } catch (Exception e) {
            e.printStackTrace();
            fw = "00.00.00.00";
        }
        return fw;
    }

    /**
     * a proposed data structure for keeping 6 different firmwares
     */
    public String[] paddedCompleteFirmwares() {
        // One padded string per row of complete_firmwares; a null field throws inside the try and
        // the method returns null.
        try {
            String strings[] = new String[complete_firmwares.length];
            for (int i = 0; i < complete_firmwares.length; i++) {
                strings[i] = paddInt((short) complete_firmwares[i][0]) + "." + paddInt((short) complete_firmwares[i][1]) + "." + paddInt((short) complete_firmwares[i][2]) + "." + paddInt((short) complete_firmwares[i][3]);
            }
            return strings;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getFirmwareVersionPretty() {
        if (device_firmware_version == null) return "0000";
        // Fields are concatenated without padding or separators, e.g. {1, 2, 10, 0} gives "12100".
        return "" + device_firmware_version[0] + device_firmware_version[1] + device_firmware_version[2] + device_firmware_version[3];
    }

    public int[] getDevice_firmware_version() {
        return device_firmware_version;
    }

    public List<EQSettings> getSupportedEQ() {
        return supportedEQ;
    }

    public List<MicSettings> getSupportedMicSettings() {
        return supportedMicSettings;
    }

    public String getTouchMapping() {
        return touchMapping;
    }

    public byte getProductType() {
        return productType;
    }

    public byte getModelId() {
        return modelId;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public boolean isRequirePair() {
        return requirePair;
    }

    public byte[] getAudioStatus() {
        return audioStatus;
    }

    /**
     * EQ preset is reply byte 3; masking and casting back to byte leaves the same byte.
     */
    public boolean updateEq(RazerBleAdapter bleAdapter) {
        byte[] command = createGetEqCommand();
        try {
            byte[] res = bleAdapter.sendSchronizedCommandByAddress(address, command, 500, 2, "getEQcommand");

            eqValue = (byte) (((int) res[3]) & 0xFF);
            System.out.println();
        } catch (Exception r) {
            r.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * ANC value is reply byte 3; on failure ancValue keeps its old value.
     */
    public boolean updateAnc(RazerBleAdapter bleAdapter) {//anc
        byte[] command = createGetAncCommand();
        try {
            byte[] res = bleAdapter.sendSchronizedCommandByAddress(address, command, 500, 2, "getANCcommand");

            ancValue = res[3];
            System.out.println();
        } catch (Exception r) {
            r.printStackTrace();
            return false;
        }
        return true;
    }

    public byte[] createGetAncCommand() {
        return null;
    }

    public byte[] createSetAncsettings(// anc
                                       AncSettings anc) {
        return null;
    }

    public byte[] createGetAncStatus() {
        return null;
    }

    /**
     * Stores the requested value locally without reading it back, once the send has not thrown.
     */
    public boolean setANCValue(RazerBleAdapter bleAdapter, AncSettings anc) {//anc
        byte[] command = createSetAncsettings(anc);
        try {
            byte[] res = bleAdapter.sendSchronizedCommandByAddress(address, command, 200, 2, "setanccommand");

            ancValue = (byte) anc.value;
        } catch (Exception r) {
            r.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads reply byte 3 and returns the QUICKSettings constant with that value. A failed send, or
     * a byte with no matching constant, returns OFF; in the no-match case quickSettingsValue still
     * holds the raw byte.
     */
    public QUICKSettings updateQuickSettings(RazerBleAdapter bleAdapter) {

        try {
            byte[] command = createGetQuickSettings();
            byte[] res = bleAdapter.sendSchronizedCommandByAddress(address, command, 200, 2, "setQuickSettings");
            quickSettingsValue = res[3];
            for (QUICKSettings q : QUICKSettings.values()) {
                if (q.value == quickSettingsValue) return q;
            }
        } catch (Exception r) {
            r.printStackTrace();
        }
        return QUICKSettings.OFF;


    }

    public byte[] createSetQuickSettings(QUICKSettings q) {
        // Four-byte frame ending in the setting's value; createGetQuickSettings is its three-byte
        // read counterpart.
        return new byte[]{(byte) 0xAB, 0, 1, (byte) q.value};
    }

    public byte[] createGetQuickSettings() {
        return new byte[]{(byte) 0x2B, 0, 0};
    }

    public boolean setQuickSettings(RazerBleAdapter bleAdapter, QUICKSettings q) {
        try {
            byte[] command = createSetQuickSettings(q);
            byte[] res = bleAdapter.sendSchronizedCommandByAddress(address, command, 200, 2, "setQuickSettings");
            quickSettingsValue = (byte) q.value;
            // Keeps gamingModeValue in step with quick settings: value 1 turns gaming mode on
            // locally, and any other value turns it off.
            gamingModeValue = (byte) (q.value == 1 ? 1 : 0);//sync with gamemode
        } catch (Exception r) {
            r.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The base versions of this and the following device actions return false or zero; subclasses
     * override the ones their hardware supports.
     */
    public boolean factoryReset(RazerBleAdapter bleAdapter) {
        return false;
    }

    public boolean gotoBootLoaderMode(RazerBleAdapter bleAdapter) {
        return false;
    }

    public ChromaConfiguration getConfigByZoneId(int zoneid) {
        return null;
    }

    public boolean updateFanSpeed(RazerBleAdapter bleAdapter) {
        return false;
    }

    public int getBrightnessByZoneid(int zone) {
        return 0;
    }

    public boolean updateBrightness(RazerBleAdapter bleAdapter) {
        return false;
    }

    public boolean updateConfiguration(ChromaConfiguration chromaConfiguration, int zone_id) {
        return false;
    }

    public boolean setFanSpeed(RazerBleAdapter bleAdapter, FanSpeedSettings fanSpeedSettings) {
        return false;
    }

    /**
     * true if the loaded firmware is newer than the device firmware
     */
    public boolean needFirmwareUpdate(Context context) {
        if (firmwareUpdateAdapter == null) return false;
        String version = firmwareUpdateAdapter.getLoadedVersion(context);
        if (TextUtils.isEmpty(version)) return false;
        if (version.compareTo(getFirmwareVersionPadded()) > 0) {
            return true;
        }
        return false;

    }

    public boolean isAutoSystemPair() {
        return autoSystemPair;
    }

    /**
     * Adds one to the sixth colon-separated hex byte and wraps 255 to 0 without carrying, e.g.
     * "AA:BB:CC:DD:EE:FF" gives "AA:BB:CC:DD:EE:00"; the address must have at least six parts.
     */
    public String macPlusOne() {
        String[] parts = address.split(":");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i], 16);
        }
        values[5]++;
        if (values[5] > 255) {
            values[5] = 0; // wrap the last byte
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            sb.append(String.format("%02X", values[i]));
            sb.append(":");
        }
        String text = sb.toString();
        return text.substring(0, text.length() - 1);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay identical to the read order in the Parcel constructor; supported
        // lists are flattened to int arrays by each settings type.
        dest.writeLong(id);
        dest.writeString(serviceUUID);
        dest.writeString(writeUuid);
        dest.writeString(readUuid);
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeInt(deviceNameResource);
        dest.writeInt(deviceEditionResource);
        dest.writeInt(deviceImageResource);
        dest.writeInt(deviceNameImageResource);
        dest.writeInt(deviceNameChromaImageResource);
        dest.writeInt(device_id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeByteArray(scanData);
        dest.writeIntArray(device_firmware_version);
        dest.writeIntArray(EQSettings.toIntArray(supportedEQ));
        dest.writeIntArray(MicSettings.toIntArray(supportedMicSettings));
        dest.writeIntArray(TimeoutSettings.toIntArray(supportedTimeout));
        dest.writeString(tutorial);
        dest.writeString(touchMapping);
        dest.writeByte(productType);
        dest.writeByte(modelId);
        dest.writeByte(eqValue);
        dest.writeByte((byte) (isPrimary ? 1 : 0));
        dest.writeByte((byte) (isLeft ? 1 : 0));
        dest.writeInt(battery);
        dest.writeByte((byte) (requirePair ? 1 : 0));
        dest.writeByteArray(audioStatus);
        dest.writeInt(lastRssi);
        dest.writeByte((byte) (isStandalone ? 1 : 0));
        dest.writeInt(maxMtu);
        dest.writeInt(connectionTimeout);
        dest.writeString(serial);
        dest.writeByte(timeoutSettingsValue);
        dest.writeIntArray(AutoPauseSettings.toIntArray(supportedAutoPauseSettings));
        dest.writeByte(autoPauseValue);
        dest.writeIntArray(Features.toIntArray(features));
        dest.writeIntArray(TouchFunction.toIntArray(touchFunction));
        dest.writeByte(ancValue);
        dest.writeIntArray(AncSettings.toIntArray(supportedAncSettings));
        dest.writeIntArray(GamingModeSettings.toIntArray(supportedGamingModeSettings));
        dest.writeByte(gamingModeValue);
        dest.writeByte((byte) (autoSystemPair ? 1 : 0));
        dest.writeByte((byte) (autoSystemPairMinus1 ? 1 : 0));
        dest.writeIntArray(LanguageSettings.toIntArray(supportedLanguage));
        dest.writeIntArray(RangeBoosterSettings.toIntArray(supportedRangeBoosterSettings));
        dest.writeByte(rangeBoosterValue);
        dest.writeString(faqUrl);
        dest.writeString(masterGuide);
        dest.writeString(scanningService);
        dest.writeString(firmwarePath);
        dest.writeString(family);
        dest.writeByteArray(bandValues);
        dest.writeByte(micEqValue);
        dest.writeInt(retries);
        dest.writeInt(bandTimeout);
        dest.writeByte(chromaValue);
        dest.writeFloat(chromaBrightness);
        dest.writeByte((byte) (disconnectOnBackground ? 1 : 0));
        dest.writeByte(editionId);
        dest.writeByte(quickSettingsValue);
        dest.writeInt(masterGuideResource);
        dest.writeByteArray(optionalClassicMac);
        dest.writeString(minVolumeControlFWVersion);
        dest.writeLong(initialScanTimeMS);
        dest.writeInt(minimum_chroma_versionResource);
    }

    /**
     * Converts a chroma configuration into bytes and back
     */
    public static class SharedDataToDBConverter implements PropertyConverter<ChromaConfiguration, byte[]> {

        @Override
        public ChromaConfiguration convertToEntityProperty(byte[] chromaConfig) {
            Log.e("databaseconfig", "retrieve 1");
            // An empty array is what convertToDatabaseValue stores for a null configuration, so
            // null survives a round trip.
            if (null == chromaConfig || chromaConfig.length == 0) {
                return null;
            }
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(chromaConfig);
                ObjectInputStream ois = new ObjectInputStream(bais);
                ChromaConfiguration config = (ChromaConfiguration) ois.readObject();
                Log.e("databaseconfig", "retrieve success:" + config);

                return config;
            } catch (Exception e) {
                Log.e("databaseconfig", "retrieve error:" + e.getMessage());

                e.printStackTrace();
                return null;
            }
        }

        @Override
        public byte[] convertToDatabaseValue(ChromaConfiguration config) {
            // save
            try {
                if (config == null) {
                    return new byte[0];
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(config);
                oos.flush();
                byte bytes[] = baos.toByteArray();
                Log.e("databaseconfig", "save probably successful");
                return bytes;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("databaseconfig", "save errror" + e.getMessage());
                return new byte[0];
            }
        }
    }

    public static class PropertyEffectTypeConverter implements PropertyConverter<List<EffectProperties>, String> {
        @Override
        public List<EffectProperties> convertToEntityProperty(String databaseValue) {
            // An empty column value gives null, so an empty list written below reads back as null.
            if (TextUtils.isEmpty(databaseValue)) return null;
            String[] spokens = databaseValue.split(",");
            int propInts[] = new int[spokens.length];
            List<EffectProperties> ret = new ArrayList<>();
            for (int i = 0; i < spokens.length; i++) {
                if (!TextUtils.isEmpty(spokens[i])) {
                    propInts[i] = Integer.parseInt(spokens[i]);
                    for (EffectProperties t : EffectProperties.values()) {
                        if (t.ordinal() == propInts[i]) ret.add(t);
                    }

                }
            }
            return ret;
        }

        @Override
        public String convertToDatabaseValue(List<EffectProperties> entityProperty) {
            StringBuffer b = new StringBuffer();
            for (EffectProperties efx : entityProperty) {
                b.append(",");
                b.append(efx.ordinal());
            }
            return b.toString();
        }
    }

    /**
     * saves a list of effects
     */
    public static class EffectListConverter implements PropertyConverter<List<Effect>, String> {
        @Override
        public List<Effect> convertToEntityProperty(String stringList) {
            Log.e("database", "zone from db:" + stringList);
            List<Effect> ret = new ArrayList<>();
            try {
                JSONArray ja = new JSONArray(stringList);
                for (int i = 0; i < ja.length(); i++) {
                    String e = ja.get(i).toString();
                    ret.add(EffectFactory.createEffectFromDatabaseString(e));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        public String convertToDatabaseValue(List<Effect> effectList) {
            JSONArray ja = new JSONArray();
            for (Effect e : effectList) {
                try {
                    String n = EffectFactory.toDatabaseString(e);
                    ja.put(new JSONObject(n));
                } catch (org.json.JSONException e1) {
                    e1.printStackTrace();
                }


            }
            String stringList = ja.toString();
            Log.e("database", "zone to db" + stringList);
            return stringList;
        }
    }

    /**
     * saves a Hash map of effects
     */
    public static class EffectHashmapHistory2 implements PropertyConverter<Map<Integer, Effect>, String> {

        @Override
        public Map<Integer, Effect> convertToEntityProperty(String s) {
            HashMap<Integer, Effect> ret = new HashMap<>();
            try {

                JSONArray ja = new JSONArray(s);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject shallowObject = ja.getJSONObject(i);//for now this is just one element pair.
                    String keys = shallowObject.keys().next();

                    Effect e = EffectFactory.createEffectFromDatabaseString(shallowObject.getJSONObject(keys).toString());
                    ret.put(Integer.parseInt(keys), e);
                }

                return ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String convertToDatabaseValue(Map<Integer, Effect> effectHashmap) {
            JSONArray ja = new JSONArray();
            for (Integer k : effectHashmap.keySet()) {
                try {
                    JSONObject entryJO = new JSONObject();
                    Effect obj = effectHashmap.get(k);
                    JSONObject objActuallyAsJSONObject = new JSONObject(EffectFactory.toDatabaseString(obj));
                    entryJO.put(k.toString(), objActuallyAsJSONObject);
                    ja.put(entryJO);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return ja.toString();
        }
    }

    /**
     * saves a Hash map of effects
     */
    public static class EffectHashmapHistory implements PropertyConverter<Map<Integer, Effect>, String> {
        @Override
        public Map<Integer, Effect> convertToEntityProperty(String databaseValue) {
            Log.e("objectobx", "zone from db:" + databaseValue);

            HashMap<Integer, Effect> ret = new HashMap<>();
            try {

                JSONArray ja = new JSONArray(databaseValue);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject shallowObject = ja.getJSONObject(i);//for now this is just one element pair.
                    String keys = shallowObject.keys().next();

                    Effect e = EffectFactory.createEffectFromDatabaseString(shallowObject.getJSONObject(keys).toString());
                    ret.put(Integer.parseInt(keys), e);
                }

                return ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        public String convertToDatabaseValue(Map<Integer, Effect> entityProperty) {
            JSONArray ja = new JSONArray();
            for (Integer k : entityProperty.keySet()) {
                try {
                    JSONObject entryJO = new JSONObject();
                    Effect obj = entityProperty.get(k);
                    JSONObject objActuallyAsJSONObject = new JSONObject(EffectFactory.toDatabaseString(obj));
                    entryJO.put(k.toString(), objActuallyAsJSONObject);
                    ja.put(entryJO);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String ret = ja.toString();
            Log.e("objectobx", "zone to db" + ret);

            return ret;
        }
    }
}
