/*
 * Immutable settings for a RazerBleAdapter, made through Builder. The builder's defaults are no
 * MTU request, a 5000 ms timeout and one try, and its extra characteristic set starts empty. build
 * copies that set, so later changes to the builder's set do not reach a built config.
 */
package com.daltanor.commonbluetooth.base.ble;

import android.util.Pair;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * What a RazerBleAdapter talks to: the service, its write and notify characteristics, the extra
 * (service, characteristic) pairs to subscribe to, the MTU to ask for (0 = none), and the timeout
 * in ms and number of tries for each step.
 */
public class RazerBleConfig {
    private final int maxMtu;
    private final UUID serviceUUID;
    private final UUID notifyUUID;
    private final UUID writeUUID;
    /**
     * Each pair is a service UUID and a characteristic UUID. At connect, a pair the device lacks
     * is skipped without failing.
     */
    private final Set<Pair<UUID, UUID>> extraNotifCharacteristics;
    /**
     * Milliseconds. The adapter uses it for the connect, MTU, discovery, descriptor-write and raw
     * characteristic-write waits.
     */
    private final int timeout;
    /**
     * A count of tries, not of extra retries; in the adapter, zero or below still gives one try.
     */
    private final int retries;

    private RazerBleConfig(Builder b) {
        maxMtu = b.maxMtu;
        serviceUUID = b.serviceUUID;
        notifyUUID = b.notifyUUID;
        writeUUID = b.writeUUID;
        // Copied and wrapped read-only, so the getter's callers cannot change the config.
        extraNotifCharacteristics = Collections.unmodifiableSet(new HashSet<>(b.extraNotifCharacteristics));
        timeout = b.timeout;
        retries = b.retries;
    }

    public int getMaxMtu() {
        return maxMtu;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public UUID getNotifyUUID() {
        return notifyUUID;
    }

    public UUID getWriteUUID() {
        return writeUUID;
    }

    public Set<Pair<UUID, UUID>> getExtraNotifCharacteristics() {
        return extraNotifCharacteristics;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getRetries() {
        return retries;
    }

    public static class Builder {
        private int maxMtu = 0;
        /**
         * These three UUIDs have no default and stay null unless set.
         */
        private UUID serviceUUID;
        private UUID notifyUUID;
        private UUID writeUUID;
        private Set<Pair<UUID, UUID>> extraNotifCharacteristics = new HashSet<>();
        private int timeout = 5000;
        private int retries = 1;

        public Builder setMaxMtu(int maxMtu) {
            this.maxMtu = maxMtu;
            return this;
        }

        public Builder setServiceUUID(UUID serviceUUID) {
            this.serviceUUID = serviceUUID;
            return this;
        }

        public Builder setNotifyUUid(UUID notifyUUID) {
            this.notifyUUID = notifyUUID;
            return this;
        }

        public Builder setWriteUUid(UUID writeUUID) {
            this.writeUUID = writeUUID;
            return this;
        }

        public Builder setExtraNotifCharacteristics(Set<Pair<UUID, UUID>> extra) {
            // The caller's set is kept by reference until build copies it; a null set makes build
            // throw a NullPointerException.
            this.extraNotifCharacteristics = extra;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setRetries(int retries) {
            this.retries = retries;
            return this;
        }

        public RazerBleConfig build() {
            return new RazerBleConfig(this);
        }
    }
}
