/*
 * Integer codes for connection states, from disconnecting at -1 up to connected at 2.
 */
package com.daltanor.phonecooler.model;

public class ConnectionState {
    public static final int CONNECTION_CONNECTED = 2;
    public static final int CONNECTION_CONNECTING = 1;
    public static final int CONNECTION_IDLE = 0;
    public static final int CONNECTION_DISCONNECTING = -1;
}
