/*
 * Describes the BluetoothDevice entity to ObjectBox: one Property constant per persisted field,
 * plus the id getter, the cursor factory and the entity's name and id. Each Property pairs a Java
 * field with the numeric property id that MyObjectBox's model declares for it, so queries built
 * from these constants and the stored schema refer to the same column. The EntityInfo methods only
 * hand out static fields. MyObjectBox.builder registers __INSTANCE so the store can look all of
 * this up.
 */
package com.daltanor.phonecooler.model.devices;

import com.dorlaren.model.ChromaConfiguration;
import com.daltanor.phonecooler.model.TouchFunction;
import com.daltanor.phonecooler.model.dbconverters.ArrayIntegerTypeConverter;
import com.daltanor.phonecooler.model.dbconverters.ByteArrayTypeConverter;
import com.daltanor.phonecooler.model.dbconverters.TouchFunctionTypeConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

public final class BluetoothDevice_ implements EntityInfo<BluetoothDevice> {

    /**
     * Must stay above the Property constants, which pass it by simple name as their owning entity;
     * a forward reference like that would not compile.
     */
    public static final BluetoothDevice_ __INSTANCE = new BluetoothDevice_();

    /**
     * The second argument is this entry's position in __ALL_PROPERTIES (0 here). The third is the
     * property id that must equal the .id(63, ...) this field gets in MyObjectBox. Array position
     * and property id are independent, which is why notaskedForNotification comes first yet
     * carries id 63.
     */
    public static final Property<BluetoothDevice> notaskedForNotification = new Property<>(__INSTANCE, 0, 63, boolean.class, "notaskedForNotification");

    /**
     * The true argument marks this as the entity's id property, which __ID_PROPERTY also exposes
     * and BluetoothDeviceIdGetter reads.
     */
    public static final Property<BluetoothDevice> id = new Property<>(__INSTANCE, 1, 1, long.class, "id", true, "id");

    public static final Property<BluetoothDevice> device_id = new Property<>(__INSTANCE, 2, 2, int.class, "device_id");

    public static final Property<BluetoothDevice> lastDeviceUpdate = new Property<>(__INSTANCE, 3, 48, long.class, "lastDeviceUpdate");

    public static final Property<BluetoothDevice> lastNonFanOFF = new Property<>(__INSTANCE, 4, 50, int.class, "lastNonFanOFF");

    /**
     * The Java field zone1Config holds a ChromaConfiguration, which
     * BluetoothDevice.SharedDataToDBConverter turns into the byte[] stored under the database name
     * zone1Config2. MyObjectBox lists that stored name with zone1Config as its secondary name.
     * zone2Config and zone3Config follow the same pattern with ids 61 and 62.
     */
    public static final Property<BluetoothDevice> zone1Config = new Property<>(__INSTANCE, 5, 60, byte[].class, "zone1Config", false, "zone1Config2", BluetoothDevice.SharedDataToDBConverter.class, ChromaConfiguration.class);

    public static final Property<BluetoothDevice> zone2Config = new Property<>(__INSTANCE, 6, 61, byte[].class, "zone2Config", false, "zone2Config2", BluetoothDevice.SharedDataToDBConverter.class, ChromaConfiguration.class);

    public static final Property<BluetoothDevice> zone3Config = new Property<>(__INSTANCE, 7, 62, byte[].class, "zone3Config", false, "zone3Config2", BluetoothDevice.SharedDataToDBConverter.class, ChromaConfiguration.class);

    /**
     * List-valued fields are stored as Strings through converters nested in BluetoothDevice.
     * supportedProperties uses PropertyEffectTypeConverter, while nonOffEffect and currentEffects
     * share EffectListConverter.
     */
    public static final Property<BluetoothDevice> supportedProperties = new Property<>(__INSTANCE, 8, 47, String.class, "supportedProperties", false, "supportedProperties", BluetoothDevice.PropertyEffectTypeConverter.class, List.class);

    public static final Property<BluetoothDevice> nonOffEffect = new Property<>(__INSTANCE, 9, 49, String.class, "nonOffEffect", false, "nonOffEffect", BluetoothDevice.EffectListConverter.class, List.class);

    public static final Property<BluetoothDevice> currentEffects = new Property<>(__INSTANCE, 10, 64, String.class, "currentEffects", false, "currentEffects", BluetoothDevice.EffectListConverter.class, List.class);

    public static final Property<BluetoothDevice> name = new Property<>(__INSTANCE, 11, 3, String.class, "name");

    public static final Property<BluetoothDevice> address = new Property<>(__INSTANCE, 12, 4, String.class, "address");

    public static final Property<BluetoothDevice> productType = new Property<>(__INSTANCE, 13, 5, byte.class, "productType");

    public static final Property<BluetoothDevice> modelId = new Property<>(__INSTANCE, 14, 6, byte.class, "modelId");

    public static final Property<BluetoothDevice> editionId = new Property<>(__INSTANCE, 15, 7, byte.class, "editionId");

    public static final Property<BluetoothDevice> maxMtu = new Property<>(__INSTANCE, 16, 8, int.class, "maxMtu");

    public static final Property<BluetoothDevice> connectionTimeout = new Property<>(__INSTANCE, 17, 9, int.class, "connectionTimeout");

    public static final Property<BluetoothDevice> retries = new Property<>(__INSTANCE, 18, 10, int.class, "retries");

    public static final Property<BluetoothDevice> lastRssi = new Property<>(__INSTANCE, 19, 11, int.class, "lastRssi");

    public static final Property<BluetoothDevice> serviceUUID = new Property<>(__INSTANCE, 20, 12, String.class, "serviceUUID");

    public static final Property<BluetoothDevice> scanningService = new Property<>(__INSTANCE, 21, 13, String.class, "scanningService");

    public static final Property<BluetoothDevice> writeUuid = new Property<>(__INSTANCE, 22, 14, String.class, "writeUuid");

    public static final Property<BluetoothDevice> readUuid = new Property<>(__INSTANCE, 23, 15, String.class, "readUuid");

    public static final Property<BluetoothDevice> touchMapping = new Property<>(__INSTANCE, 24, 16, String.class, "touchMapping");

    /**
     * Declared as boxed Boolean, unlike the primitive boolean of notaskedForNotification, so the
     * field can hold null; isActive is the same. MyObjectBox gives these two flags(2), where the
     * primitive number and boolean fields get flags(4).
     */
    public static final Property<BluetoothDevice> requirePair = new Property<>(__INSTANCE, 25, 17, Boolean.class, "requirePair");

    public static final Property<BluetoothDevice> firmwareVersionLength = new Property<>(__INSTANCE, 26, 18, int.class, "firmwareVersionLength");

    public static final Property<BluetoothDevice> isActive = new Property<>(__INSTANCE, 27, 19, Boolean.class, "isActive");

    public static final Property<BluetoothDevice> eqValue = new Property<>(__INSTANCE, 28, 20, byte.class, "eqValue");

    public static final Property<BluetoothDevice> serial = new Property<>(__INSTANCE, 29, 21, String.class, "serial");

    public static final Property<BluetoothDevice> timeoutSettingsValue = new Property<>(__INSTANCE, 30, 22, byte.class, "timeoutSettingsValue");

    public static final Property<BluetoothDevice> autoPauseValue = new Property<>(__INSTANCE, 31, 23, byte.class, "autoPauseValue");

    public static final Property<BluetoothDevice> gamingModeValue = new Property<>(__INSTANCE, 32, 24, byte.class, "gamingModeValue");

    public static final Property<BluetoothDevice> rangeBoosterValue = new Property<>(__INSTANCE, 33, 25, byte.class, "rangeBoosterValue");

    public static final Property<BluetoothDevice> ancValue = new Property<>(__INSTANCE, 34, 26, byte.class, "ancValue");

    public static final Property<BluetoothDevice> languageValue = new Property<>(__INSTANCE, 35, 27, byte.class, "languageValue");

    public static final Property<BluetoothDevice> languageValueV2 = new Property<>(__INSTANCE, 36, 28, short.class, "languageValueV2");

    public static final Property<BluetoothDevice> micEqValue = new Property<>(__INSTANCE, 37, 29, byte.class, "micEqValue");

    public static final Property<BluetoothDevice> chromaValue = new Property<>(__INSTANCE, 38, 30, byte.class, "chromaValue");

    /**
     * Property id 41 breaks the ascending run from chromaValue (30) to firmwarePath (31). The ids
     * only have to match MyObjectBox; they need not follow field order.
     */
    public static final Property<BluetoothDevice> fanSpeedValue = new Property<>(__INSTANCE, 39, 41, byte.class, "fanSpeedValue");

    public static final Property<BluetoothDevice> firmwarePath = new Property<>(__INSTANCE, 40, 31, String.class, "firmwarePath");

    public static final Property<BluetoothDevice> family = new Property<>(__INSTANCE, 41, 32, String.class, "family");

    /**
     * bandValues, scanData and audioStatus hold a byte[] in Java but are stored as a String
     * through ByteArrayTypeConverter.
     */
    public static final Property<BluetoothDevice> bandValues = new Property<>(__INSTANCE, 42, 33, String.class, "bandValues", false, "bandValues", ByteArrayTypeConverter.class, byte[].class);

    public static final Property<BluetoothDevice> maxBand = new Property<>(__INSTANCE, 43, 34, int.class, "maxBand");

    public static final Property<BluetoothDevice> minBand = new Property<>(__INSTANCE, 44, 35, int.class, "minBand");

    public static final Property<BluetoothDevice> quickSettingsValue = new Property<>(__INSTANCE, 45, 36, byte.class, "quickSettingsValue");

    /**
     * An int[] in Java, stored as a String through ArrayIntegerTypeConverter.
     */
    public static final Property<BluetoothDevice> device_firmware_version = new Property<>(__INSTANCE, 46, 37, String.class, "device_firmware_version", false, "device_firmware_version", ArrayIntegerTypeConverter.class, int[].class);

    public static final Property<BluetoothDevice> scanData = new Property<>(__INSTANCE, 47, 38, String.class, "scanData", false, "scanData", ByteArrayTypeConverter.class, byte[].class);

    /**
     * Stores a TouchFunction object as a String through TouchFunctionTypeConverter, whereas
     * touchMapping above is a plain String with no converter.
     */
    public static final Property<BluetoothDevice> touchFunction = new Property<>(__INSTANCE, 48, 39, String.class, "touchFunction", false, "touchFunction", TouchFunctionTypeConverter.class, TouchFunction.class);

    public static final Property<BluetoothDevice> audioStatus = new Property<>(__INSTANCE, 49, 40, String.class, "audioStatus", false, "audioStatus", ByteArrayTypeConverter.class, byte[].class);

    /**
     * Reads the id field directly, so a null object throws NullPointerException, and an id of 0 is
     * returned as it is.
     */
    static final class BluetoothDeviceIdGetter implements IdGetter<BluetoothDevice> {
        public long getId(BluetoothDevice object) {
            return object.id;
        }
    }

    /**
     * Kept in ordinal order: each entry's second constructor argument equals its index here, from
     * notaskedForNotification at 0 to audioStatus at 49. A new property therefore needs the next
     * ordinal, its place at the end of this array, and a matching entry in MyObjectBox.
     */
    public static final Property<BluetoothDevice>[] __ALL_PROPERTIES = new Property[]{
        notaskedForNotification,
        id,
        device_id,
        lastDeviceUpdate,
        lastNonFanOFF,
        zone1Config,
        zone2Config,
        zone3Config,
        supportedProperties,
        nonOffEffect,
        currentEffects,
        name,
        address,
        productType,
        modelId,
        editionId,
        maxMtu,
        connectionTimeout,
        retries,
        lastRssi,
        serviceUUID,
        scanningService,
        writeUuid,
        readUuid,
        touchMapping,
        requirePair,
        firmwareVersionLength,
        isActive,
        eqValue,
        serial,
        timeoutSettingsValue,
        autoPauseValue,
        gamingModeValue,
        rangeBoosterValue,
        ancValue,
        languageValue,
        languageValueV2,
        micEqValue,
        chromaValue,
        fanSpeedValue,
        firmwarePath,
        family,
        bandValues,
        maxBand,
        minBand,
        quickSettingsValue,
        device_firmware_version,
        scanData,
        touchFunction,
        audioStatus
    };

    public static final Property<BluetoothDevice> __ID_PROPERTY = id;

    /**
     * These getters return static fields declared near the end of the class. Java initializes
     * statics in textual order, so those fields hold their values once class initialization has
     * run past them.
     */
    @Override
    public Class<BluetoothDevice> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        // Returns a literal equal to __DB_NAME. Both must match the entity name passed to
        // modelBuilder.entity in MyObjectBox.
        return "BluetoothDevice";
    }

    @Override
    public Property<BluetoothDevice>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<BluetoothDevice> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<BluetoothDevice> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<BluetoothDevice> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Must equal __ENTITY_ID and the id(2, ...) that MyObjectBox gives the entity.
        return 2;
    }

    public static final String __DB_NAME = "BluetoothDevice";

    public static final Class<BluetoothDevice> __ENTITY_CLASS = BluetoothDevice.class;

    public static final String __ENTITY_NAME = "BluetoothDevice";

    /**
     * The store uses this factory to create cursors that read and write BluetoothDevice objects
     * against the properties listed above.
     */
    public static final CursorFactory<BluetoothDevice> __CURSOR_FACTORY = new BluetoothDeviceCursor.Factory();

    static final BluetoothDeviceIdGetter __ID_GETTER = new BluetoothDeviceIdGetter();

    public static final int __ENTITY_ID = 2;
}
