/*
 * Keeps one Link per device address and pairs each GATT call with its Android callback. A caller
 * arms the link's latch, starts the operation, and blocks until the callback thread calls complete
 * or the timeout runs out. Values from the notify characteristic go into the link's reply queue,
 * which the exchange loop polls. A disconnect, close or cancel pushes a sentinel into that queue
 * so a waiting caller stops at once. Every blocking entry point takes gattLock, so connects, sends
 * and reads from different threads run one after another; the callbacks never take the lock.
 */
package com.daltanor.commonbluetooth.base.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Talks to devices over BluetoothGatt, one address per link. connectDeviceListString connects,
 * discovers services and switches on notifications (CCCD 0x2902) for the notify characteristic
 * and the extra ones from the config. The synchronous sends write to the write characteristic
 * and return the next notification of the notify characteristic. Every notification also goes
 * to all data listeners. One GATT operation runs at a time; the "retries" of each call are its
 * number of tries (at least one), each waiting up to the timeout.
 */
public class RazerBleAdapter {
    /**
     * Client Characteristic Configuration descriptor; writing it switches the device's
     * notifications or indications on or off.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Put in a reply queue to end a wait: the link dropped or the operations were cancelled. */
    private static final byte[] CANCELLED = new byte[0];

    private final Context context;
    private final RazerBleConfig config;
    /**
     * Keyed by the address string. A link is put here before connectGatt so the first callback
     * finds it, and close removes it.
     */
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lists let the callback thread iterate while other threads add or remove
     * listeners; the add methods skip duplicates.
     */
    private final List<RazerBleConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<RazerBleDataListener> dataListeners = new CopyOnWriteArrayList<>();
    /**
     * Held for the whole of a connect, exchange, read or write. Only one GATT operation is
     * outstanding, and arm never replaces a latch that another locked caller is waiting on.
     */
    private final Object gattLock = new Object();

    /** One remote device: its GATT, whether it is up, the pending operation and the replies. */
    private static class Link {
        volatile BluetoothGatt gatt;
        volatile boolean connected;
        volatile CountDownLatch pending = new CountDownLatch(0);
        volatile int status;
        volatile byte[] value;
        /**
         * Filled by notified with notify-characteristic values, and with the CANCELLED sentinel on
         * close, disconnect or cancel; exchange clears it before each try.
         */
        final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();

        /** Called before an operation starts, since its callback may come at once. */
        void arm() {
            status = BluetoothGatt.GATT_FAILURE;
            value = null;
            // Each operation needs a fresh latch because the previous one is already at zero.
            pending = new CountDownLatch(1);
        }

        void complete(int status, byte[] value) {
            this.status = status;
            this.value = value;
            pending.countDown();
        }

        boolean await(long timeoutMs) throws InterruptedException {
            // True only if the callback arrived in time and reported GATT_SUCCESS; to the caller,
            // a timeout and an error status look the same.
            return pending.await(timeoutMs, TimeUnit.MILLISECONDS) && status == BluetoothGatt.GATT_SUCCESS;
        }
    }

    public RazerBleAdapter(Context context, RazerBleConfig config) {
        // The application context outlives any activity that builds the adapter.
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public void addRazerConnectionListener(RazerBleConnectionListener listener) {
        if (!connectionListeners.contains(listener)) connectionListeners.add(listener);
    }

    public void removeRazerConnectionListener(RazerBleConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void addRazerDataListener(RazerBleDataListener listener) {
        if (!dataListeners.contains(listener)) dataListeners.add(listener);
    }

    public void removeRazerDataListener(RazerBleDataListener listener) {
        dataListeners.remove(listener);
    }

    public boolean isConnected(String address) {
        Link link = links.get(address);
        // Reflects the last connection-state callback, not a live query of the device.
        return link != null && link.connected;
    }

    /**
     * Connects every address (transport as in BluetoothDevice.connectGatt, 0 = auto). Returns
     * their GATTs, or an empty list when any of them fails on every try.
     */
    public List<BluetoothGatt> connectDeviceListString(List<String> addresses, int transport,
                                                       boolean discoverServices, boolean enableNotifications)
            throws InterruptedException {
        List<BluetoothGatt> connected = new ArrayList<>();
        for (String address : addresses) {
            BluetoothGatt gatt = null;
            // tries() turns a retry count of zero or less into one try, and the loop stops at the
            // first non-null GATT; e.g. retries 3 allows up to three connect calls.
            for (int i = 0; i < tries(config.getRetries()) && gatt == null; i++) {
                gatt = connect(address, transport, discoverServices, enableNotifications);
            }
            // The result is all or nothing: one address failing every try returns an empty list.
            if (gatt == null) return new ArrayList<>();
            connected.add(gatt);
        }
        return connected;
    }

    private BluetoothGatt connect(String address, int transport, boolean discoverServices,
                                  boolean enableNotifications) throws InterruptedException {
        // Holding the lock means no exchange runs while this address's link is being replaced.
        synchronized (gattLock) {
            Link link = links.get(address);
            // An address that is already up is returned as is, without rediscovery or new
            // subscriptions.
            if (link != null && link.connected) return link.gatt;
            // Drops any stale or half-open link for this address before building a new one.
            close(address);
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            // With Bluetooth off or absent, this try fails without calling connectGatt.
            if (adapter == null || !adapter.isEnabled()) return null;

            link = new Link();
            // Registered before connectGatt because the connection callback looks the link up by
            // address.
            links.put(address, link);
            long timeout = config.getTimeout();
            // Armed before connectGatt, since onConnectionStateChange may fire before connectGatt
            // returns.
            link.arm();
            BluetoothGatt gatt = adapter.getRemoteDevice(address).connectGatt(context, false, callback, transport);
            link.gatt = gatt;
            // A refused connection completes the latch with failure, so a refusal and a timeout
            // both close the link and fail this try.
            if (gatt == null || !link.await(timeout)) {
                close(address);
                return null;
            }
            // The MTU step is best effort: neither a refused request nor a missing onMtuChanged
            // aborts the connect.
            if (config.getMaxMtu() > 0) {
                link.arm();
                if (gatt.requestMtu(config.getMaxMtu())) link.await(timeout);
            }
            if (discoverServices) {
                link.arm();
                // Discovery must succeed, since the notification and write steps look
                // characteristics up in the discovered services.
                if (!gatt.discoverServices() || !link.await(timeout)) {
                    close(address);
                    return null;
                }
                // Listeners hear onServicesDiscovered only after discovery has succeeded.
                for (RazerBleConnectionListener l : connectionListeners) l.onServicesDiscovered();
            }
            if (enableNotifications) {
                // The main notify characteristic is mandatory. A missing service, characteristic
                // or CCCD, or a failed descriptor write, fails this try.
                if (!enableNotification(link, characteristic(gatt, config.getServiceUUID(), config.getNotifyUUID()), true)) {
                    close(address);
                    return null;
                }
                // The extra characteristics are optional: a device without one still connects.
                for (Pair<UUID, UUID> extra : config.getExtraNotifCharacteristics()) {
                    enableNotification(link, characteristic(gatt, extra.first, extra.second), true);
                }
            }
            return gatt;
        }
    }

    private boolean enableNotification(Link link, BluetoothGattCharacteristic characteristic, boolean enable)
            throws InterruptedException {
        // Null when the service or characteristic is not among the discovered services.
        if (characteristic == null) return false;
        BluetoothGatt gatt = link.gatt;
        // This turns on local delivery of the callbacks; the descriptor write below asks the
        // device to send them.
        gatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor == null) return false;
        // When enabling, a characteristic with PROPERTY_NOTIFY gets the notification value and one
        // without it gets the indication value; disabling always writes the disable value.
        byte[] value = !enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        link.arm();
        boolean started;
        // From API 33 the value is passed in and a status code is returned; older levels set the
        // value on the descriptor and get a boolean back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            started = gatt.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS;
        } else {
            descriptor.setValue(value);
            started = gatt.writeDescriptor(descriptor);
        }
        // Success needs the call to be accepted and onDescriptorWrite to report GATT_SUCCESS
        // within the timeout.
        return started && link.await(config.getTimeout());
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, UUID service, UUID characteristic) {
        BluetoothGattService s = gatt == null ? null : gatt.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    private static int tries(int retries) {
        // Example: retries 0 or -2 give one try, and 3 gives three.
        return Math.max(1, retries);
    }

    /** Ends the waits of running sends and operations; they fail at once. */
    public void cancelPendingOperations() {
        // Takes no lock, so another thread can call it while a sender holds gattLock. Completing
        // the latch ends an operation wait, and the sentinel ends a reply wait.
        for (Link link : links.values()) {
            link.complete(BluetoothGatt.GATT_FAILURE, null);
            link.replies.offer(CANCELLED);
        }
    }

    public void closeConnections() {
        // ConcurrentHashMap iteration tolerates the removals that close makes during the loop.
        for (String address : links.keySet()) {
            close(address);
        }
    }

    private void close(String address) {
        // Once the link is removed, later callbacks for this GATT find no link and only reach the
        // listeners.
        Link link = links.remove(address);
        if (link == null) return;
        link.connected = false;
        // Wakes any exchange blocked on this link's reply queue.
        link.replies.offer(CANCELLED);
        if (link.gatt != null) {
            // disconnect drops the link, then close releases the GATT client.
            link.gatt.disconnect();
            link.gatt.close();
        }
    }

    /** Sends a command; the reply waits up to delay ms, with the config's tries. */
    public byte[] sendSchronizedCommandByAddress(String address, byte[] command, long delay)
            throws BleDeviceTimeoutException, InterruptedException {
        // Here delay is the timeout of each wait; one command is sent and the first reply is
        // returned.
        return exchange(address, new byte[][]{command}, 0, delay, config.getRetries(), 1, null, false);
    }

    public byte[] sendSchronizedCommandByAddress(String address, byte[] command, int timeout, int retries)
            throws BleDeviceTimeoutException, InterruptedException {
        return exchange(address, new byte[][]{command}, 0, timeout, retries, 1, null, false);
    }

    public byte[] sendSchronizedCommandByAddress(String address, byte[] command, int timeout, int retries, String tag)
            throws BleDeviceTimeoutException, InterruptedException {
        return exchange(address, new byte[][]{command}, 0, timeout, retries, 1, tag, false);
    }

    public byte[] sendSchronizedCommandByAddress(String address, byte[] command, int timeout, String tag)
            throws BleDeviceTimeoutException, InterruptedException {
        return exchange(address, new byte[][]{command}, 0, timeout, config.getRetries(), 1, tag, false);
    }

    /**
     * The cooler's form: an A5 frame whose reply carries a non-zero status byte [1] is an error
     * reply. log reports the exchange to the connection listeners' onLogs.
     */
    public byte[] sendSynchronizedCommandPenny(String address, byte[] command, int timeout, int retries,
                                               String tag, boolean log)
            throws ProtocolException, BleDeviceTimeoutException, InterruptedException {
        byte[] reply = exchange(address, new byte[][]{command}, 0, timeout, retries, 1, tag, log);
        // Example: for a command starting A5, a reply A5 03 ... throws, while A5 00 ... is
        // returned. A reply whose first byte differs from the command's is returned unchecked.
        if (reply.length > 1 && command.length > 0 && reply[0] == command[0] && reply[1] != 0) {
            throw new ProtocolException(tag + ": error reply " + ByteArrayhelper.toString(reply));
        }
        return reply;
    }

    /** For commands that the device first acknowledges and then answers: returns the answer. */
    public byte[] sendAndWaitFor2ndNotification(String address, byte[] command, boolean log, int timeout)
            throws BleDeviceTimeoutException, InterruptedException {
        // With replyNumber 2, the first notification is taken and dropped and the second is
        // returned; each poll waits up to the timeout.
        return exchange(address, new byte[][]{command}, 0, timeout, config.getRetries(), 2, null, log);
    }

    /** Writes the chunks in order, chunkDelay ms apart, and returns the reply to the last one. */
    public byte[] sendChunkedData(String address, byte[][] chunks, boolean log, int chunkDelay, int timeout, int retries)
            throws BleDeviceTimeoutException, InterruptedException {
        // chunkDelay is slept between chunks only, never before the first.
        return exchange(address, chunks, chunkDelay, timeout, retries, 1, null, log);
    }

    /**
     * Writes the chunks in order, each waiting for onCharacteristicWrite, then polls replyNumber
     * notifications and returns the last. A failed try repeats the whole sequence from the first
     * chunk.
     */
    private byte[] exchange(String address, byte[][] chunks, long chunkDelay, long timeout, int retries,
                            int replyNumber, String tag, boolean log)
            throws BleDeviceTimeoutException, InterruptedException {
        synchronized (gattLock) {
            Link link = links.get(address);
            for (int attempt = 0; attempt < tries(retries); attempt++) {
                // A missing or disconnected link ends the tries at once and falls through to the
                // timeout exception.
                if (link == null || !link.connected) break;
                // Clearing drops notifications left from earlier commands, so the reply is the
                // first one after this write.
                link.replies.clear();
                boolean written = true;
                for (int i = 0; i < chunks.length && written; i++) {
                    if (i > 0) Thread.sleep(chunkDelay);
                    log(log, tag + " write " + ByteArrayhelper.toString(chunks[i]));
                    // Writing stops at the first chunk whose write fails or times out.
                    written = write(link, chunks[i], timeout);
                }
                // A write cut short by close, disconnect or cancel finds the sentinel in the
                // queue, which ends the tries instead of retrying.
                if (!written && link.replies.contains(CANCELLED)) break;
                // Any other write failure moves on to the next try.
                if (!written) continue;
                byte[] reply = null;
                // Example: with replyNumber 2 and two notifications, the second is returned; if
                // either poll times out, reply is null and the next try starts.
                for (int n = 0; n < replyNumber; n++) {
                    reply = link.replies.poll(timeout, TimeUnit.MILLISECONDS);
                    if (reply == null || reply == CANCELLED) break;
                }
                // The sentinel is compared by reference, so a real empty notification is never
                // taken for it.
                if (reply == CANCELLED) break;
                if (reply != null) {
                    log(log, tag + " reply " + ByteArrayhelper.toString(reply));
                    return reply;
                }
            }
            // Reached when every try fails or the link is gone; a cancel also ends here.
            log(log, tag + " timed out");
            throw new BleDeviceTimeoutException("no reply from " + address + " to " + tag);
        }
    }

    /** Writes to the write characteristic with its own write type, and waits for the write. */
    private boolean write(Link link, byte[] value, long timeout) throws InterruptedException {
        // Looked up on every write, so a missing write characteristic fails the write and the try.
        BluetoothGattCharacteristic c = characteristic(link.gatt, config.getServiceUUID(), config.getWriteUUID());
        if (c == null) return false;
        link.arm();
        boolean started;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The write type comes from the characteristic itself.
            started = link.gatt.writeCharacteristic(c, value, c.getWriteType()) == BluetoothStatusCodes.SUCCESS;
        } else {
            c.setValue(value);
            started = link.gatt.writeCharacteristic(c);
        }
        return started && link.await(timeout);
    }

    private void log(boolean log, String text) {
        if (!log) return;
        // Log lines go to the connection listeners with showToast false.
        for (RazerBleConnectionListener l : connectionListeners) l.onLogs(text, false);
    }

    /** Reads a characteristic, e.g. a Device Information string. */
    public byte[] readRequestFromCharacteristic(String address, String service, String characteristic, int timeout)
            throws BleDeviceTimeoutException, InterruptedException {
        synchronized (gattLock) {
            Link link = links.get(address);
            // Tries come from the config, while the timeout argument bounds each read.
            for (int attempt = 0; attempt < tries(config.getRetries()); attempt++) {
                if (link == null || !link.connected) break;
                // UUID.fromString throws IllegalArgumentException for a malformed string.
                BluetoothGattCharacteristic c = characteristic(link.gatt, UUID.fromString(service), UUID.fromString(characteristic));
                if (c == null) break;
                link.arm();
                // The value is the one onCharacteristicRead stored through complete.
                if (link.gatt.readCharacteristic(c) && link.await(timeout)) return link.value;
            }
            throw new BleDeviceTimeoutException("no read from " + address + " of " + characteristic);
        }
    }

    public BluetoothGattCharacteristic getCharacteristic(String address, UUID service, UUID characteristic) {
        Link link = links.get(address);
        // Takes no lock and does not check the connection; it returns whatever the discovered
        // services hold.
        return link == null ? null : characteristic(link.gatt, service, characteristic);
    }

    /** Writes the characteristic with the value and write type it holds; true once written. */
    public boolean witeCharacteristic(String address, BluetoothGattCharacteristic characteristic) {
        synchronized (gattLock) {
            Link link = links.get(address);
            if (link == null || !link.connected) return false;
            link.arm();
            try {
                // Sends the value the characteristic object already holds, through the boolean
                // form of writeCharacteristic.
                return link.gatt.writeCharacteristic(characteristic) && link.await(config.getTimeout());
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it, and reports failure.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public boolean setCharacteristicNotification(String address, BluetoothGattCharacteristic characteristic, boolean enable) {
        synchronized (gattLock) {
            Link link = links.get(address);
            if (link == null || !link.connected) return false;
            try {
                return enableNotification(link, characteristic, enable);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    private Link link(BluetoothGatt gatt) {
        // Callbacks find their link by device address; a GATT whose link has been closed gets
        // null.
        return links.get(gatt.getDevice().getAddress());
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Up only when the status is success and the new state is connected; any other
            // combination counts as down.
            boolean up = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
            Link link = link(gatt);
            if (link != null) {
                link.connected = up;
                // A drop wakes a waiting exchange through the sentinel and fails any pending
                // operation through complete.
                if (!up) link.replies.offer(CANCELLED);
                // During a connect, this completes the latch that was armed before connectGatt.
                link.complete(up ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE, null);
            }
            for (RazerBleConnectionListener l : connectionListeners) {
                if (up) l.onConnected(gatt);
                else l.onDisconnected(gatt);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Link link = link(gatt);
            // Completes the MTU wait; listeners hear the MTU even when the status is an error.
            if (link != null) link.complete(status, null);
            for (RazerBleConnectionListener l : connectionListeners) l.onMtuChange(gatt, mtu);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Link link = link(gatt);
            if (link != null) link.complete(status, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Link link = link(gatt);
            if (link != null) link.complete(status, null);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Link link = link(gatt);
            if (link != null) link.complete(status, null);
        }

        // Both overloads exist because the framework calls the form with a value array from API 33
        // and the other form on older levels.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         byte[] value, int status) {
            read(gatt, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            read(gatt, characteristic.getValue(), status);
        }

        // The same split as for reads; both forms go to notified.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            notified(gatt, characteristic, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            notified(gatt, characteristic, characteristic.getValue());
        }
    };

    private void read(BluetoothGatt gatt, byte[] value, int status) {
        Link link = link(gatt);
        if (link != null) link.complete(status, value);
        // A failed read still ends the wait, but data listeners only see successful reads.
        if (status != BluetoothGatt.GATT_SUCCESS) return;
        for (RazerBleDataListener l : dataListeners) l.onCharacteristicRead(gatt, value);
    }

    private void notified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        Link link = link(gatt);
        // Only notify-characteristic values become replies, matched by characteristic UUID alone;
        // values from the extra characteristics reach only the data listeners.
        if (link != null && value != null && characteristic.getUuid().equals(config.getNotifyUUID())) link.replies.offer(value);
        for (RazerBleDataListener l : dataListeners) l.onCharacteristicNotify(gatt, characteristic, value);
    }
}
