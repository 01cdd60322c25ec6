/*
 * Keeps every stored audio device in memory, loaded from an ObjectBox box when the instance is
 * built, and creates one BLE adapter per device_id on first use, then reuses it. Most operations
 * find the active devices and the primary one among them, get that device's adapter, and pass it
 * to a method on the device object that does the real work; changes are then written back through
 * saveAudioDevice. The connect methods set connectionStatus around the adapter's connection call,
 * and a lastSwitch timestamp blocks closing connections for two seconds after a switch.
 * createInstance must run before getInstance returns anything other than null.
 */
package com.daltanor.phonecooler.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;
import com.daltanor.commonbluetooth.base.ble.RazerBleConfig;
import com.daltanor.commonbluetooth.base.ble.RazerBleConnectionListener;
import com.daltanor.commonbluetooth.base.ble.RazerBleDataListener;
import com.daltanor.commonbluetooth.base.model.SharedResourceUtil;
import com.daltanor.phonecooler.AudioApplication;
import com.daltanor.phonecooler.adapters.interfaces.IFirmwareUpdateAdapter;
import com.daltanor.phonecooler.model.AncSettings;
import com.daltanor.phonecooler.model.AutoPauseSettings;
import com.daltanor.phonecooler.model.ConnectionState;
import com.daltanor.phonecooler.model.EQSettings;
import com.daltanor.phonecooler.model.FirmwareTutorial;
import com.daltanor.phonecooler.model.GamingModeSettings;
import com.daltanor.phonecooler.model.ObjectBox;
import com.daltanor.phonecooler.model.QUICKSettings;
import com.daltanor.phonecooler.model.RangeBoosterSettings;
import com.daltanor.phonecooler.model.devices.BluetoothDevice;
import com.daltanor.phonecooler.model.effects.Effect;
import com.daltanor.phonecooler.recievers.AccountModifyReceiver;
import com.daltanor.phonecooler.utils.C;

import io.objectbox.Box;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RazerDeviceManager implements RazerBleConnectionListener, RazerBleDataListener {
    /**
     * Keyed by device_id, so devices with the same device_id share one adapter.
     * getAdapterByAudioDevice also locks the map so that checking for an entry and creating one
     * happen as one step.
     */
    private final Map<Integer, RazerBleAdapter> razerBleAdapterMap =
            Collections.synchronizedMap(new HashMap<>());
    /**
     * Filled by upcastDbItems and saveAudioDevice; entries are removed only by the two
     * forgetDevices methods. Holds inactive devices too.
     */
    public volatile List<BluetoothDevice> allAudioDevices =
            Collections.synchronizedList(new ArrayList<>());
    private final Context context;
    private static RazerDeviceManager instance;
    private final Box<BluetoothDevice> audioDeviceBox;
    /**
     * Milliseconds since the epoch, set by switchToActive and prepareForAddingNewDevice. The
     * starting zero makes isRecentlySwitched false until one of them runs.
     */
    private long lastSwitch = 0;
    /**
     * Held weakly, so registering a listener does not keep it alive; the resume methods notify it
     * only if it has not been collected.
     */
    private WeakReference<ConnectionListener> mListener;
    /**
     * A single worker thread, so tasks submitted here run one at a time, in the order submitted.
     */
    public ExecutorService singlePoolExecutor;

    /**
     * Keeps the application context so the long-lived singleton holds no reference to a
     * shorter-lived context. The box must be assigned before upcastDbItems runs, because that
     * method reads it.
     */
    private RazerDeviceManager(Context context) {
        this.context = context.getApplicationContext();
        audioDeviceBox = ObjectBox.get().boxFor(BluetoothDevice.class);
        singlePoolExecutor = Executors.newFixedThreadPool(1);
        upcastDbItems();
    }

    public static RazerDeviceManager getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls ignore their context.
     */
    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new RazerDeviceManager(context);
        }
    }

    /**
     * Despite the general name, returns only active devices, the same as getActiveAudioDevices.
     */
    public List<BluetoothDevice> getAudioDevices() {
        return getActiveAudioDevices();
    }

    /**
     * Replaces each stored row in memory with an instance of the class that C.getMapDeviceId()
     * maps to its device_id, through createInstance and cloneAndUpcast. Any Exception or Error
     * ends the loop and is only printed, so rows after a failing one are not loaded. Rows are
     * appended without checking for duplicates, so each call after the constructor's adds the same
     * rows again.
     */
    public void upcastDbItems() {
        try {
            List<BluetoothDevice> dbItems = audioDeviceBox.getAll();
            for (BluetoothDevice item : dbItems) {
                // An unknown device_id gives null, and the call on it then throws; the catch below
                // handles that.
                BluetoothDevice upcastItem = ((BluetoothDevice) C.getMapDeviceId().get(item.device_id))
                        .createInstance().cloneAndUpcast(item);
                allAudioDevices.add(upcastItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void setConnectionListener(ConnectionListener listener) {
        if (listener == null) {
            mListener = null;
            return;
        }
        WeakReference<ConnectionListener> weakListener = new WeakReference<>(listener);
        mListener = weakListener;
    }

    /**
     * Returns true only when at least one device is active and the adapter for every active device
     * reports that device's address as connected. For example, with two active devices and one
     * link down, the result is false.
     */
    public boolean isConnected() {
        if (allAudioDevices.isEmpty()) {
            return false;
        }
        if (getActiveAudioDevices().isEmpty()) {
            return false;
        }
        for (BluetoothDevice device : getActiveAudioDevices()) {
            RazerBleAdapter razerBleAdapter = getAdapterByAudioDevice(device);
            if (!razerBleAdapter.isConnected(device.address)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the connectionStatus field that connect and connectOnly set, not the adapter, and is
     * true if any active device is in the connecting state.
     */
    public boolean isConnecting() {
        boolean isConnecting = false;
        for (BluetoothDevice device : getActiveAudioDevices()) {
            if (device.connectionStatus == ConnectionState.CONNECTION_CONNECTING) {
                isConnecting = true;
            }
        }
        return isConnecting;
    }

    /**
     * Takes the adapter of the first active device and the primary device. These are the same
     * device only when the primary comes first in the list. The device is saved only when it
     * reports success, and the method returns false when there is no primary.
     */
    public boolean sendEffectToActiveDevice(Effect effect, int value) {
        RazerBleAdapter adapter = getAdapterByActiveAudioDevice();
        BluetoothDevice device = getPrimary();
        if (device == null) {
            return false;
        }
        if (device.applyFirmwareEffect(adapter, effect, value)) {
            saveAudioDevice(Arrays.asList(device));
            return true;
        }
        return false;
    }

    public boolean sendBrightnessToActiveDevice(int effectConst, int brightness) {
        RazerBleAdapter adapter = getAdapterByActiveAudioDevice();
        BluetoothDevice device = getPrimary();
        if (device == null) {
            return false;
        }
        if (device.applyBrightness(adapter, effectConst, brightness)) {
            saveAudioDevice(Arrays.asList(device));
            return true;
        }
        return false;
    }

    /**
     * Uses the first active device if there is one. Otherwise it falls back to the first stored
     * device. With no stored devices, get(0) throws, the exception is printed, and null is
     * returned. In both paths an adapter is created and cached if the device has none yet.
     */
    public RazerBleAdapter getAdapterByActiveAudioDevice() {
        List<BluetoothDevice> devices = getActiveAudioDevices();
        for (BluetoothDevice device : devices) {
            return getAdapterByAudioDevice(device);
        }
        try {
            return getAdapterByAudioDevice(allAudioDevices.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With no primary, getPrimary() returns null. Reading address from it throws, and the catch
     * turns that into false; endTutorial behaves the same way.
     */
    public boolean startTutorial() {
        try {
            return FirmwareTutorial.startTutorial(getPrimary().address, getAdapterByActiveAudioDevice());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean endTutorial() {
        try {
            return FirmwareTutorial.stopTutorial(getPrimary().address, getAdapterByActiveAudioDevice());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the adapter from the device's own settings. The MTU cap is applied only when
     * lateMtuChange is false, and one retry is set. The manager registers as the connection and
     * data listener. A malformed UUID string makes UUID.fromString throw before anything is
     * cached, so a later call tries again.
     */
    public RazerBleAdapter getAdapterByAudioDevice(BluetoothDevice device) {
        synchronized (razerBleAdapterMap) {
        if (!razerBleAdapterMap.containsKey(device.device_id)) {
            RazerBleConfig.Builder builder = new RazerBleConfig.Builder();
            if (!device.lateMtuChange) {
                builder.setMaxMtu(device.maxMtu);
            }
            UUID serviceUuid = UUID.fromString(device.getServiceUUID());
            builder.setServiceUUID(serviceUuid);
            builder.setNotifyUUid(UUID.fromString(device.getReadUuid()));
            builder.setWriteUUid(UUID.fromString(device.getWriteUuid()));
            // Adds a second notification characteristic under the same service, subscribed in
            // addition to the read UUID.
            Pair<UUID, UUID> pair = new Pair<>(serviceUuid, UUID.fromString("52401526-F97C-7F90-0E7F-6C6F4E36DB1C"));
            HashSet<Pair<UUID, UUID>> hashSet = new HashSet<>();
            hashSet.add(pair);
            builder.setExtraNotifCharacteristics(hashSet);
            builder.setTimeout(device.connectionTimeout);
            builder.setRetries(1);
            RazerBleAdapter adapter = new RazerBleAdapter(context, builder.build());
            adapter.addRazerConnectionListener(this);
            adapter.addRazerDataListener(this);
            razerBleAdapterMap.put(device.device_id, adapter);
            Log.e("dana", "creating new instance of adapter");
            return adapter;
        } else {
            return razerBleAdapterMap.get(device.device_id);
        }
        }
    }

    /**
     * Same configuration without the extra notification characteristic. The adapter is not stored
     * in the map, so each call returns a new one that only the caller holds.
     */
    public RazerBleAdapter getAdapterByAudioDeviceNoNotif(BluetoothDevice device) {
        RazerBleConfig.Builder builder = new RazerBleConfig.Builder();
        if (!device.lateMtuChange) {
            builder.setMaxMtu(device.maxMtu);
        }
        UUID serviceUuid = UUID.fromString(device.getServiceUUID());
        builder.setServiceUUID(serviceUuid);
        builder.setNotifyUUid(UUID.fromString(device.getReadUuid()));
        builder.setWriteUUid(UUID.fromString(device.getWriteUuid()));
        builder.setTimeout(device.connectionTimeout);
        builder.setRetries(1);
        RazerBleAdapter adapter = new RazerBleAdapter(context, builder.build());
        adapter.addRazerConnectionListener(this);
        adapter.addRazerDataListener(this);
        Log.e("dana", "creating new instance of adapter");
        return adapter;

    }

    /**
     * Writes every given device to the box, then adds to memory only those whose address is not
     * already there. A stored object with a matching address is kept, not replaced. Example:
     * memory holds A and B, and saving [B', C] writes B' and C to the box, while memory becomes A,
     * B, C. When memory is empty, all input is added without checking for duplicates. Always
     * returns true.
     */
    public boolean saveAudioDevice(List<BluetoothDevice> devices) {
        {
            audioDeviceBox.put(devices);
            if (allAudioDevices.isEmpty()) {
                allAudioDevices.addAll(devices);
            } else {
                List<BluetoothDevice> redflags = new ArrayList<>();
                for (BluetoothDevice device : devices) {
                    boolean isDuplicate = false;
                    for (BluetoothDevice eachDevice : allAudioDevices) {
                        if (device.address.contentEquals(eachDevice.address)) {
                            isDuplicate = true;
                            break;
                        }
                    }
                    if (!isDuplicate) {
                        allAudioDevices.add(device);
                    }
                }
            }
            return true;
        }
    }

    /**
     * The result of setANCValue is ignored, so this always reports success.
     */
    public boolean setAnc(BluetoothDevice device, AncSettings settings) {
        RazerBleAdapter adapter = getAdapterByAudioDevice(device);
        device.setANCValue(adapter, settings);
        return true;
    }

    public boolean setQuickSettings(BluetoothDevice device, QUICKSettings settings) {
        return device.setQuickSettings(getAdapterByAudioDevice(device), settings);
    }

    public QUICKSettings updateQuickSettings(BluetoothDevice device) {
        return device.updateQuickSettings(getAdapterByAudioDevice(device));

    }

    public boolean quickConnectHost(BluetoothDevice device, byte[] hostDevice) {
        return device.quickConnect(getAdapterByAudioDevice(device), hostDevice);
    }

    public boolean setAutoPause(BluetoothDevice device, AutoPauseSettings settings) {
        return device.setAutoPauseValue(getAdapterByAudioDevice(device), settings);
    }

    public boolean setRangeBooster(BluetoothDevice device, RangeBoosterSettings settings) {
        return device.setRangeBooster(getAdapterByAudioDevice(device), settings);
    }

    public boolean setGamingModeSettings(BluetoothDevice device, GamingModeSettings settings) {
        return device.setGamingMode(getAdapterByAudioDevice(device), settings);
    }


    public boolean setEq(BluetoothDevice device, EQSettings settings) {
        return device.setEqValue(getAdapterByAudioDevice(device), settings);
    }

    /**
     * Requires an active primary device: with none, getPrimary returns null and the next call
     * throws out of this method.
     */
    public boolean gotoBootLoader() {
        RazerBleAdapter adapter = getAdapterByActiveAudioDevice();
        BluetoothDevice device = getPrimary();
        device.gotoBootLoaderMode(adapter);
        return true;
    }

    /**
     * Returns the first active device whose isPrimary() is true, in list order, or null.
     */
    public BluetoothDevice getPrimary() {
        for (BluetoothDevice device : getActiveAudioDevices()) {
            if (device.isPrimary()) {
                return device;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, so callers may change it without affecting allAudioDevices.
     */
    public List<BluetoothDevice> getActiveAudioDevices() {
        List<BluetoothDevice> activeDevices = new ArrayList<>();
        for (BluetoothDevice device : allAudioDevices) {
            if (device.isActive) {
                activeDevices.add(device);
            }
        }
        return activeDevices;
    }

    /**
     * Leaves out devices that are both active and connected, and devices that need pairing.
     * Because of &&, isConnected runs only for active devices, and it may create and cache an
     * adapter for them. Each Pair holds the same device twice.
     */
    public List<Pair<BluetoothDevice,BluetoothDevice>> getNonActiveDevicesPair()
    {
        List<Pair<BluetoothDevice,BluetoothDevice>> futureActiveList = new ArrayList<>();
        for (BluetoothDevice eachDevice:allAudioDevices) {
            if(eachDevice.isActive && isConnected(eachDevice)){
                continue;
            }
            if(eachDevice.isRequirePair()){
                continue;
            }
            futureActiveList.add(new Pair<>(eachDevice,eachDevice));
        }
        return futureActiveList;
    }

    /**
     * Each device is already in the list by address, so saveAudioDevice only writes it to the box
     * and does not change the list while the loop iterates it.
     */
    public boolean setAllToInactive() {
        for (BluetoothDevice item : allAudioDevices
        ) {
            item.isActive = false;
            removeClassicBluetoothBond(item.address);
            saveAudioDevice(Arrays.asList(item));

        }
        return true;
    }

    /**
     * Calls the hidden removeBond method through reflection, since the public API has none. A null
     * default adapter, an address that getRemoteDevice rejects, a missing method or a failed
     * invoke all end in false.
     */
    public boolean removeClassicBluetoothBond(String address) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            android.bluetooth.BluetoothDevice device = adapter.getRemoteDevice(address);
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Keeps only devices that are active, connected according to their adapter, and do not need
     * pairing.
     */
    public List<Pair<BluetoothDevice, BluetoothDevice>> getActiveDevicesPair() {
        List<Pair<BluetoothDevice, BluetoothDevice>> futureActiveList = new ArrayList<>();
        for (BluetoothDevice eachDevice : allAudioDevices) {
            if (!eachDevice.isActive) {
                continue;
            }
            if (!isConnected(eachDevice)) {
                continue;
            }
            if(eachDevice.isRequirePair()){
                continue;
            }
            futureActiveList.add(new Pair<>(eachDevice, eachDevice));
        }
        return futureActiveList;
    }

    /**
     * Only sets a flag on the device. connect checks it before starting and again after the link
     * comes up.
     */
    public boolean interruptConnection(BluetoothDevice bt, boolean interrupt) {
        Log.e("RazerBleAdapter", "interrupting" + interrupt);

        bt.interruptConnection = interrupt;
        return true;
    }

    /**
     * Synchronized on the manager, so connect, connectOnly and reconnectAndGetBattery never
     * overlap. The status is set to connecting first so isConnecting can see it. An interrupt
     * flagged before the start resets the status to idle. An interrupt flagged after the link
     * comes up returns false but leaves the device connected.
     */
    public synchronized boolean connect(BluetoothDevice bt, boolean disconnectOnFailure) throws InterruptedException {
        Log.e("RazerBleAdapter", "connecting to:" + bt.getClass().getName());
        bt.connectionStatus = ConnectionState.CONNECTION_CONNECTING;
        if (bt.interruptConnection) {
            bt.connectionStatus = ConnectionState.CONNECTION_IDLE;
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        RazerBleAdapter razerBleAdapter = getAdapterByAudioDevice(bt);
        List<BluetoothGatt> outGreatList = razerBleAdapter.connectDeviceListString(Arrays.asList(bt.address), 0, true, true);
        // An empty list of GATT handles means no link was made. The status becomes idle, and the
        // check below returns false.
        bt.connectionStatus= outGreatList.size()>0?ConnectionState.CONNECTION_CONNECTED:ConnectionState.CONNECTION_IDLE;

        if (outGreatList.size() == 0) {

            return false;
        }

        if (bt.interruptConnection) {

            return false;
        }
        // Reads device state over the new link. If that fails, the link is closed only when the
        // caller asked for it.
        if (!bt.updateFromDevice(context, razerBleAdapter)) {
            Log.e("RazerBleAdapter", "disconnecting. failed to update");
            if (disconnectOnFailure) {
                disconnect(bt);
            }
            return false;
        }
        return true;
    }

    /**
     * Same connection step as connect, but it does not check the interrupt flag and does not read
     * device state. It returns the shared cached adapter, or null if the link did not come up or
     * did not survive the wait.
     */
    public synchronized RazerBleAdapter connectOnly(BluetoothDevice device) throws InterruptedException {
        Log.e("RazerBleAdapter", "connecting to:" + device.getClass().getName());
        device.connectionStatus = ConnectionState.CONNECTION_CONNECTING;

        RazerBleAdapter razerBleAdapter = getAdapterByAudioDevice(device);
        List<BluetoothGatt> outGreatList = razerBleAdapter.connectDeviceListString(Arrays.asList(device.address), 0, true, true);
        device.connectionStatus = outGreatList.size() > 0 ? ConnectionState.CONNECTION_CONNECTED : ConnectionState.CONNECTION_IDLE;

        if (outGreatList.size() == 0) {
            return null;
        }
        // Pauses the calling thread for six seconds while holding the manager's lock, then checks
        // whether the adapter still reports the address as connected. An interrupt during the
        // pause propagates to the caller.
        Thread.sleep(6000);
        if (razerBleAdapter.isConnected(device.address))
        {
            return razerBleAdapter;
        }
        return null;
    }

    /**
     * The adapter is shared by device_id, so cancelling and closing act on that shared adapter.
     * The status moves to disconnecting and then to idle no matter what those calls do.
     */
    public boolean disconnect(BluetoothDevice bt) {
        if (bt == null) {
            return false;
        }
        bt.connectionStatus = ConnectionState.CONNECTION_DISCONNECTING;
        RazerBleAdapter razerBleAdapter = getAdapterByAudioDevice(bt);
        razerBleAdapter.cancelPendingOperations();
        razerBleAdapter.closeConnections();

        bt.connectionStatus = ConnectionState.CONNECTION_IDLE;
        return true;
    }

    /**
     * Stamps the time first, so closeAllConnections and cleanup do nothing for the next two
     * seconds. Example: if devices A and B are stored and [B, C] is passed, all three end up
     * saved, only B and C are active, and C is added to memory if its address is new.
     */
    public void switchToActive(List<BluetoothDevice> activeList) {
        lastSwitch = System.currentTimeMillis();
        for (BluetoothDevice eachOldActive : allAudioDevices) {
            eachOldActive.isActive = false;
        }
        saveAudioDevice(allAudioDevices);
        for (BluetoothDevice eachNewActive : activeList) {
            eachNewActive.isActive = true;
        }
        saveAudioDevice(activeList);

    }


    /**
     * Cancels pending operations on every cached adapter before closing any of them. Adapters stay
     * in the map for reuse. Returns false without acting inside the two-second switch window.
     */
    public boolean closeAllConnections() {
        if (isRecentlySwitched()) {
            return false;
        }
        for (RazerBleAdapter adapter : razerBleAdapterMap.values()) {
            adapter.cancelPendingOperations();
        }
        for (RazerBleAdapter adapter : razerBleAdapterMap.values()) {
            adapter.closeConnections();
        }
        return true;
    }

    /**
     * Example: with lastSwitch at t, a call at t+1500 returns true and a call at t+2500 returns
     * false.
     */
    public boolean isRecentlySwitched() {
        return (System.currentTimeMillis() - lastSwitch) < 2000;
    }

    /**
     * Opens the same two-second window as switchToActive without changing any active flags.
     */
    public void prepareForAddingNewDevice() {
        lastSwitch = System.currentTimeMillis();
    }

    /**
     * stoppedTime is in epoch milliseconds. Connections are closed only when more than 20 seconds
     * have passed since then and no switch happened recently. Example: stopped 25 s ago closes
     * them; stopped 10 s ago does nothing.
     */
    public void cleanup(long stoppedTime) {
        if (isRecentlySwitched()) {
            return;
        }
        if ((System.currentTimeMillis() - stoppedTime) > 20000) {
            Log.e(" ", "closing from dashboard cleartask");
            closeAllConnections();
        }
    }

    public boolean isFirmwareUpdateRunning() {
        return IFirmwareUpdateAdapter.isBusy;
    }

    public boolean hasPairedEarbuds() {
        return !allAudioDevices.isEmpty();
    }

    public boolean hasActiveEarbuds() {
        return !getActiveAudioDevices().isEmpty();
    }

    /**
     * Connects the active devices in order and stops at the first failure. After a failure it
     * disconnects every active device, including those already connected. The listener is told in
     * both cases, but an InterruptedException from connect skips the notification.
     */
    public boolean resumeConnection() throws InterruptedException {
        boolean status = true;
        for (BluetoothDevice device : getAudioDevices()) {
            if (!connect(device, false)) {
                Log.e("razer", "failed to resume connection");
                status = false;
                break;
            }
        }
        if (!status) {
            for (BluetoothDevice device : getAudioDevices()) {
                disconnect(device);
            }
        }
        if (mListener != null && mListener.get() != null) {
            mListener.get().onFinished();
        }
        return status;
    }

    /**
     * Returns the primary's battery after a fresh connectOnly and a successful updateThermometer,
     * or -1 if there is no primary, no link, an interrupt or a failed update. Connections are
     * closed when the app is not in the foreground, and that step is itself skipped inside the
     * switch window.
     */
    public synchronized int reconnectAndGetBattery() {
        BluetoothDevice device;
        if ((device = getPrimary()) != null) {
            RazerBleAdapter adapter;
            try {
                adapter = connectOnly(device);
            } catch (InterruptedException e) {
                return -1;
            }
            if (adapter == null) {
                return -1;
            }
            if (device.updateThermometer(adapter)) {
                if (!AudioApplication.Companion.isAppOnForeGround()) {
                    RazerDeviceManager.getInstance().closeAllConnections();
                }
                return device.battery;
            } else {
                if (!AudioApplication.Companion.isAppOnForeGround()) {
                    RazerDeviceManager.getInstance().closeAllConnections();
                }
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Unlike resumeConnection, this tries every active device, even after a failure, and
     * disconnects none of them. An interrupt on one device is printed, leaves status unchanged and
     * moves on to the next device.
     */
    public boolean resumeConnectionWithoutForceDisconnection() throws InterruptedException {
        boolean status = true;
        for (BluetoothDevice device : getAudioDevices()) {
            try {
                if (!connect(device, false)) {
                    Log.e("razer", "failed to resume connection");
                    status = false;
                } else {
                    System.out.println();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mListener != null && mListener.get() != null) {
            mListener.get().onFinished();
        }
        return status;
    }

    /**
     * Has the side effect of creating and caching an adapter for the device if it has none yet.
     */
    public boolean isConnected(BluetoothDevice b) {
        RazerBleAdapter razerBleAdapter = getAdapterByAudioDevice(b);
        return razerBleAdapter.isConnected(b.address);
    }

    public interface ConnectionListener {
        void onFinished();

        void onConnecting();
    }

    /**
     * Turns the receiver declared in the manifest on or off; DONT_KILL_APP keeps the running
     * process alive during the change.
     */
    private void setAccountListener(Context context, boolean enabled) {
        ComponentName receiver = new ComponentName(context, AccountModifyReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }


    /**
     * For each device, removes its bond, deletes its row by id, disconnects it and clears the
     * shared resources stored under its address. Failures in the last two steps are printed and
     * the loop moves on. Afterwards the rows are removed from the box again and the devices are
     * dropped from memory by equals.
     */
    public void forgetDevices(List<BluetoothDevice> audioDevices) {
        for (BluetoothDevice device : audioDevices) {
            removeClassicBluetoothBond(device.address);
            audioDeviceBox.remove(device.id);
            try {
                disconnect(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SharedResourceUtil.removeByAddress(context, device.address);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        audioDeviceBox.remove(audioDevices);
        allAudioDevices.removeAll(audioDevices);
        System.out.println();
    }

    /**
     * Closes all connections first, though that is skipped inside the switch window. Then, for
     * each device, it clears shared resources, removes the bond and broadcasts the removal.
     * Finally it clears the tutorial flag with a synchronous commit and empties the list and the
     * box. Cached adapters remain in the map.
     */
    public void forgetDevices() {

        closeAllConnections();
        for (BluetoothDevice device : allAudioDevices) {
            try {
                SharedResourceUtil.removeByAddress(context, device.address);
            } catch (Exception e) {
                e.printStackTrace();
            }
            removeClassicBluetoothBond(device.address);
            // Receivers match on this action and read the device address from the "address" extra.
            Intent removeIntent = new Intent("com.daltanor.device.remove");
            removeIntent.putExtra("address", device.address);
            context.sendBroadcast(removeIntent);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().remove("isFirstTimetutorial").commit();
        allAudioDevices.clear();
        audioDeviceBox.removeAll();
    }

    public void forgetEarbuds() {
        forgetDevices();
    }

    /**
     * The manager registers itself on every adapter it creates, but these callbacks take no
     * action; connection state is tracked through the connectionStatus values set in connect and
     * disconnect instead.
     */
    @Override
    public void onConnected(BluetoothGatt gatt) {

    }

    @Override
    public void onDisconnected(BluetoothGatt gatt) {

    }

    @Override
    public void onServicesDiscovered() {
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, byte[] data) {

    }

    @Override
    public void onCharacteristicNotify(BluetoothGatt notif, BluetoothGattCharacteristic characteristic, byte[] data) {

    }

    @Override
    public void onException(Exception e) {
    }

    @Override
    public void onLogs(String log, boolean showToast) {
    }

    @Override
    public void onMtuChange(BluetoothGatt gatt, int mtuSize) {
    }

}
