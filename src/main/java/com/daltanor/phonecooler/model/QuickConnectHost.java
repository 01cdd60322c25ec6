package com.daltanor.phonecooler.model;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A host (phone, PC) the device remembers for quick connect (Smart Link), known by its MAC.
 */
public class QuickConnectHost {
    public enum CONNECTION_STATE {
        CONNECTION_CONNECTED, CONNECTION_CONNECTING, CONNECTION_IDLE
    }

    public String hostName;
    public byte[] macAddress;
    public CONNECTION_STATE connectionState = CONNECTION_STATE.CONNECTION_IDLE;

    public QuickConnectHost(String hostName, byte[] mac) {
        this.hostName = hostName;
        this.macAddress = mac;
    }

    /**
     * A host-change notification is 0x2D 0x02, then an entry laid out as in the host history:
     * [length L][state][6 MAC bytes][L-7 name bytes]. Packets too short to hold a MAC give null.
     */
    public static QuickConnectHost extractFromNotify(byte[] data) {
        if (data == null || data.length < 10) {
            return null;
        }
        int nameLength = Math.max(0, Math.min(data[2] - 7, data.length - 10));
        return new QuickConnectHost(new String(data, 10, nameLength, StandardCharsets.UTF_8),
                Arrays.copyOfRange(data, 4, 10));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QuickConnectHost && Arrays.equals(macAddress, ((QuickConnectHost) o).macAddress);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(macAddress);
    }
}
