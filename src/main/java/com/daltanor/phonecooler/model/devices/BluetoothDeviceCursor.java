/*
 * Writes BluetoothDevice entities into an ObjectBox store through a cursor bound to one
 * transaction. put reads every persisted field of the entity and turns lists, chroma
 * configurations, arrays and the touch function into strings or byte arrays using a dedicated
 * converter instance per field. It then passes them, keyed by property ids cached from the
 * BluetoothDevice_ metadata, through a fixed chain of collect calls on the native cursor handle.
 * The first call carries PUT_FLAG_FIRST and the last PUT_FLAG_COMPLETE, so the chain must run in
 * this order within a single put, and the id the store returns is copied back into the entity. The
 * nested Factory lets the store build a cursor for a given transaction.
 */
package com.daltanor.phonecooler.model.devices;

import com.dorlaren.model.ChromaConfiguration;
import com.daltanor.phonecooler.model.TouchFunction;
import com.daltanor.phonecooler.model.dbconverters.ArrayIntegerTypeConverter;
import com.daltanor.phonecooler.model.dbconverters.ByteArrayTypeConverter;
import com.daltanor.phonecooler.model.dbconverters.TouchFunctionTypeConverter;
import com.daltanor.phonecooler.model.effects.Effect;
import com.daltanor.phonecooler.model.effects.EffectProperties;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.List;

/**
 * Owns one converter instance per converted field, so two fields with the same converter type
 * still use separate objects for as long as the cursor lives.
 */
public final class BluetoothDeviceCursor extends Cursor<BluetoothDevice> {
    /**
     * Static id accessor taken from the BluetoothDevice_ metadata; getId reads the entity's id
     * through it.
     */
    private static final BluetoothDevice_.BluetoothDeviceIdGetter ID_GETTER = BluetoothDevice_.__ID_GETTER;

    /**
     * The three zone converters turn a ChromaConfiguration into the byte[] that put sends in the
     * byte-array slots of the first collect call.
     */
    private final BluetoothDevice.SharedDataToDBConverter zone1ConfigConverter
            = new BluetoothDevice.SharedDataToDBConverter();
    private final BluetoothDevice.SharedDataToDBConverter zone2ConfigConverter
            = new BluetoothDevice.SharedDataToDBConverter();
    private final BluetoothDevice.SharedDataToDBConverter zone3ConfigConverter
            = new BluetoothDevice.SharedDataToDBConverter();
    /**
     * Turns the List<EffectProperties> into a String and is only called when that list is
     * non-null.
     */
    private final BluetoothDevice.PropertyEffectTypeConverter supportedPropertiesConverter
            = new BluetoothDevice.PropertyEffectTypeConverter();
    /**
     * nonOffEffect and currentEffects are both List<Effect>, but each gets its own
     * EffectListConverter instance.
     */
    private final BluetoothDevice.EffectListConverter nonOffEffectConverter
            = new BluetoothDevice.EffectListConverter();
    private final BluetoothDevice.EffectListConverter currentEffectsConverter
            = new BluetoothDevice.EffectListConverter();
    /**
     * Byte arrays such as bandValues, scanData and audioStatus are stored as Strings through this
     * converter, unlike the zone configs, which stay byte[].
     */
    private final ByteArrayTypeConverter bandValuesConverter
            = new ByteArrayTypeConverter();
    /**
     * Turns the int[] firmware version into a String, so it goes into a string slot of a collect
     * call.
     */
    private final ArrayIntegerTypeConverter device_firmware_versionConverter
            = new ArrayIntegerTypeConverter();
    private final ByteArrayTypeConverter scanDataConverter
            = new ByteArrayTypeConverter();
    /**
     * Turns a TouchFunction into the String stored in the last group of string slots.
     */
    private final TouchFunctionTypeConverter touchFunctionConverter = new TouchFunctionTypeConverter();
    private final ByteArrayTypeConverter audioStatusConverter
            = new ByteArrayTypeConverter();

    /**
     * Property ids are read once when the class loads and passed as the slot key in each collect
     * call; put passes 0 in place of one of these ids to mark a value it leaves out.
     */
    private static final int __ID_notaskedForNotification = BluetoothDevice_.notaskedForNotification.id;
    private static final int __ID_device_id = BluetoothDevice_.device_id.id;
    private static final int __ID_lastDeviceUpdate = BluetoothDevice_.lastDeviceUpdate.id;
    private static final int __ID_lastNonFanOFF = BluetoothDevice_.lastNonFanOFF.id;
    private static final int __ID_zone1Config = BluetoothDevice_.zone1Config.id;
    private static final int __ID_zone2Config = BluetoothDevice_.zone2Config.id;
    private static final int __ID_zone3Config = BluetoothDevice_.zone3Config.id;
    private static final int __ID_supportedProperties = BluetoothDevice_.supportedProperties.id;
    private static final int __ID_nonOffEffect = BluetoothDevice_.nonOffEffect.id;
    private static final int __ID_currentEffects = BluetoothDevice_.currentEffects.id;
    private static final int __ID_name = BluetoothDevice_.name.id;
    private static final int __ID_address = BluetoothDevice_.address.id;
    private static final int __ID_productType = BluetoothDevice_.productType.id;
    private static final int __ID_modelId = BluetoothDevice_.modelId.id;
    private static final int __ID_editionId = BluetoothDevice_.editionId.id;
    private static final int __ID_maxMtu = BluetoothDevice_.maxMtu.id;
    private static final int __ID_connectionTimeout = BluetoothDevice_.connectionTimeout.id;
    private static final int __ID_retries = BluetoothDevice_.retries.id;
    private static final int __ID_lastRssi = BluetoothDevice_.lastRssi.id;
    private static final int __ID_serviceUUID = BluetoothDevice_.serviceUUID.id;
    private static final int __ID_scanningService = BluetoothDevice_.scanningService.id;
    private static final int __ID_writeUuid = BluetoothDevice_.writeUuid.id;
    private static final int __ID_readUuid = BluetoothDevice_.readUuid.id;
    private static final int __ID_touchMapping = BluetoothDevice_.touchMapping.id;
    private static final int __ID_requirePair = BluetoothDevice_.requirePair.id;
    private static final int __ID_firmwareVersionLength = BluetoothDevice_.firmwareVersionLength.id;
    private static final int __ID_isActive = BluetoothDevice_.isActive.id;
    private static final int __ID_eqValue = BluetoothDevice_.eqValue.id;
    private static final int __ID_serial = BluetoothDevice_.serial.id;
    private static final int __ID_timeoutSettingsValue = BluetoothDevice_.timeoutSettingsValue.id;
    private static final int __ID_autoPauseValue = BluetoothDevice_.autoPauseValue.id;
    private static final int __ID_gamingModeValue = BluetoothDevice_.gamingModeValue.id;
    private static final int __ID_rangeBoosterValue = BluetoothDevice_.rangeBoosterValue.id;
    private static final int __ID_ancValue = BluetoothDevice_.ancValue.id;
    private static final int __ID_languageValue = BluetoothDevice_.languageValue.id;
    private static final int __ID_languageValueV2 = BluetoothDevice_.languageValueV2.id;
    private static final int __ID_micEqValue = BluetoothDevice_.micEqValue.id;
    private static final int __ID_chromaValue = BluetoothDevice_.chromaValue.id;
    private static final int __ID_fanSpeedValue = BluetoothDevice_.fanSpeedValue.id;
    private static final int __ID_firmwarePath = BluetoothDevice_.firmwarePath.id;
    private static final int __ID_family = BluetoothDevice_.family.id;
    private static final int __ID_bandValues = BluetoothDevice_.bandValues.id;
    private static final int __ID_maxBand = BluetoothDevice_.maxBand.id;
    private static final int __ID_minBand = BluetoothDevice_.minBand.id;
    private static final int __ID_quickSettingsValue = BluetoothDevice_.quickSettingsValue.id;
    private static final int __ID_device_firmware_version = BluetoothDevice_.device_firmware_version.id;
    private static final int __ID_scanData = BluetoothDevice_.scanData.id;
    private static final int __ID_touchFunction = BluetoothDevice_.touchFunction.id;
    private static final int __ID_audioStatus = BluetoothDevice_.audioStatus.id;

    /**
     * Delegates to the static getter, so the id is read straight from the entity without any store
     * access.
     */
    @Override
    public final long getId(BluetoothDevice entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Factory passes the native cursor handle here as id; the superclass keeps it in the cursor
     * field that every collect call in put uses.
     */
    public BluetoothDeviceCursor(Transaction transaction, long id, BoxStore boxStore) {
        super(transaction, id, BluetoothDevice_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(BluetoothDevice entity) {
        // The entity is written in several chunks: the first call starts the put, the last one completes it.
        // A property id of 0 marks a null value that is skipped.
        List<EffectProperties> supportedProperties = entity.supportedProperties;
        // Example: a null supportedProperties gives id 0 and a null string, and the converter is
        // never called, so no converter here ever receives a null value.
        int supportedPropertiesId  = supportedProperties != null ? __ID_supportedProperties : 0;
        String supportedPropertiesStr = supportedPropertiesId != 0 ? supportedPropertiesConverter.convertToDatabaseValue(supportedProperties) : null;
        List<Effect> nonOffEffect = entity.nonOffEffect;
        int nonOffEffectId  = nonOffEffect != null ? __ID_nonOffEffect : 0;
        String nonOffEffectStr = nonOffEffectId != 0 ? nonOffEffectConverter.convertToDatabaseValue(nonOffEffect) : null;
        List<Effect> currentEffects = entity.currentEffects;
        int currentEffectsId  = currentEffects != null ? __ID_currentEffects : 0;
        String currentEffectsStr = currentEffectsId != 0 ? currentEffectsConverter.convertToDatabaseValue(currentEffects) : null;
        String name = entity.name;
        int nameId  = name != null ? __ID_name : 0;
        ChromaConfiguration zone1Config = entity.zone1Config;
        int zone1ConfigId  = zone1Config != null ? __ID_zone1Config : 0;
        byte[] zone1ConfigStr = zone1ConfigId != 0 ? zone1ConfigConverter.convertToDatabaseValue(zone1Config) : null;
        ChromaConfiguration zone2Config = entity.zone2Config;
        int zone2ConfigId  = zone2Config != null ? __ID_zone2Config : 0;
        byte[] zone2ConfigStr = zone2ConfigId != 0 ? zone2ConfigConverter.convertToDatabaseValue(zone2Config) : null;
        ChromaConfiguration zone3Config = entity.zone3Config;
        int zone3ConfigId  = zone3Config != null ? __ID_zone3Config : 0;
        byte[] zone3ConfigStr = zone3ConfigId != 0 ? zone3ConfigConverter.convertToDatabaseValue(zone3Config) : null;

        // The first chunk fills four string slots and three byte-array slots and passes 0 as the
        // entity id, because the real id goes only with the completing call.
        collect430000(cursor, 0, PUT_FLAG_FIRST,
                supportedPropertiesId, supportedPropertiesStr,
                nonOffEffectId, nonOffEffectStr,
                currentEffectsId, currentEffectsStr,
                nameId, name,
                zone1ConfigId, zone1ConfigStr,
                zone2ConfigId, zone2ConfigStr,
                zone3ConfigId, zone3ConfigStr);

        // Plain String fields need no converter; only the null check that picks between the
        // property id and 0 is applied.
        String address = entity.address;
        int addressId = address != null ? __ID_address : 0;
        String serviceUUID = entity.serviceUUID;
        int serviceUUIDId = serviceUUID != null ? __ID_serviceUUID : 0;
        String scanningService = entity.scanningService;
        int scanningServiceId = scanningService != null ? __ID_scanningService : 0;
        String writeUuid = entity.writeUuid;
        int writeUuidId = writeUuid != null ? __ID_writeUuid : 0;

        // The middle chunks pass flag 0, meaning neither start nor completion, and each carries
        // exactly four string slots.
        collect400000(cursor, 0, 0,
                addressId, address, serviceUUIDId, serviceUUID, scanningServiceId, scanningService, writeUuidId, writeUuid);
        String readUuid = entity.readUuid;
        int readUuidId = readUuid != null ? __ID_readUuid : 0;
        String touchMapping = entity.touchMapping;
        int touchMappingId = touchMapping != null ? __ID_touchMapping : 0;
        String serial = entity.serial;
        int serialId = serial != null ? __ID_serial : 0;
        String firmwarePath = entity.firmwarePath;
        int firmwarePathId = firmwarePath != null ? __ID_firmwarePath : 0;

        // The third chunk stores the remaining four plain strings in the same four-slot form.
        collect400000(cursor, 0, 0,
                readUuidId, readUuid, touchMappingId, touchMapping, serialId, serial, firmwarePathId, firmwarePath);
        String family = entity.family;
        int familyId = family != null ? __ID_family : 0;

        // The converted values below share one four-string chunk with family, so each one is
        // converted to a String before that call.
        byte[] bandValues = entity.bandValues;
        int bandValuesId = bandValues != null ? __ID_bandValues : 0;
        String bandValuesStr = bandValuesId != 0 ? bandValuesConverter.convertToDatabaseValue(bandValues) : null;
        int[] device_firmware_version = entity.device_firmware_version;
        int device_firmware_versionId  = device_firmware_version != null ? __ID_device_firmware_version : 0;
        String device_firmware_versionStr = device_firmware_versionId != 0 ? device_firmware_versionConverter.convertToDatabaseValue(device_firmware_version) : null;
        byte[] scanData = entity.scanData;
        int scanDataId  = scanData != null ? __ID_scanData : 0;
        String scanDataStr = scanDataId != 0 ? scanDataConverter.convertToDatabaseValue(scanData) : null;

        // All four values in this chunk are Strings, whether plain (family) or produced by a
        // converter.
        collect400000(cursor, 0, 0,
                familyId, family, bandValuesId, bandValuesStr, device_firmware_versionId, device_firmware_versionStr, scanDataId, scanDataStr);
    
        // touchFunction and audioStatus are the last two nullable strings, so they fill the string
        // slots of the next call that also carries numbers.
        TouchFunction touchFunction = entity.touchFunction;
        int touchFunctionId = touchFunction != null ? __ID_touchFunction : 0;
        String touchFunctionStr = touchFunctionId != 0 ? touchFunctionConverter.convertToDatabaseValue(touchFunction) : null;
        byte[] audioStatus = entity.audioStatus;
        int audioStatusId = audioStatus != null ? __ID_audioStatus : 0;
        String audioStatusStr = audioStatusId != 0 ? audioStatusConverter.convertToDatabaseValue(audioStatus) : null;
    
        // Passes two real string slots and two empty ones (0, null), then six numeric fields keyed
        // by their ids with no null check, so these numbers are written on every put; the trailing
        // 0, 0f, 0, 0 leaves the float slot and the final slot unused.
        collect313311(cursor, 0, 0,
                touchFunctionId, touchFunctionStr, audioStatusId, audioStatusStr,
                0, null, 0, null,
                __ID_lastDeviceUpdate, entity.lastDeviceUpdate, __ID_device_id, entity.device_id, __ID_lastNonFanOFF, entity.lastNonFanOFF, __ID_maxMtu, entity.maxMtu, __ID_connectionTimeout, entity.connectionTimeout, __ID_retries, entity.retries, 0, 0f, 0, 0);
        // The remaining numeric fields go in groups of six, with every string slot and the float
        // slot padded with id 0 so nothing else is written by these calls.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, __ID_lastRssi, entity.lastRssi, __ID_firmwareVersionLength, entity.firmwareVersionLength, __ID_maxBand, entity.maxBand, __ID_minBand, entity.minBand, __ID_languageValueV2, entity.languageValueV2, __ID_productType, entity.productType, 0, 0f, 0, 0);
        // Same padded layout, covering the model, edition and first group of setting values.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, __ID_modelId, entity.modelId, __ID_editionId, entity.editionId, __ID_eqValue, entity.eqValue, __ID_timeoutSettingsValue, entity.timeoutSettingsValue, __ID_autoPauseValue, entity.autoPauseValue, __ID_gamingModeValue, entity.gamingModeValue, 0, 0f, 0, 0);
        // Last numeric group, which keeps the same six-number layout as the calls above.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, __ID_rangeBoosterValue, entity.rangeBoosterValue, __ID_ancValue, entity.ancValue, __ID_languageValue, entity.languageValue, __ID_micEqValue, entity.micEqValue, __ID_chromaValue, entity.chromaValue, __ID_fanSpeedValue, entity.fanSpeedValue, 0, 0f, 0, 0);
        // requirePair and isActive are Boolean wrappers, so a null value gets id 0 and is skipped
        // instead of stored as false.
        Boolean requirePair = entity.requirePair;
        int requirePairId = requirePair != null ? __ID_requirePair : 0;
        Boolean isActive = entity.isActive;
        int isActiveId = isActive != null ? __ID_isActive : 0;
        // The && checks the id before reading the Boolean, so a null wrapper is never unboxed into
        // a NullPointerException. notaskedForNotification is written without a null check, and
        // PUT_FLAG_COMPLETE ends the put started in the first chunk and returns the stored id.
        long id = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE,
                __ID_quickSettingsValue, entity.quickSettingsValue, __ID_notaskedForNotification, entity.notaskedForNotification ? 1 : 0, requirePairId, requirePairId != 0 && requirePair ? 1 : 0, isActiveId, isActiveId != 0 && isActive ? 1 : 0);
        // Writing the id back means a later put of the same object targets the stored record
        // instead of adding a new one.
        entity.id = id;
        return id;
    }

    /**
     * Holds no state; it only builds a new cursor for each transaction and native handle the store
     * hands it.
     */
    static final class Factory implements CursorFactory<BluetoothDevice> {
        @Override
        public Cursor<BluetoothDevice> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new BluetoothDeviceCursor(tx, cursor, boxStore);
        }
    }
}
