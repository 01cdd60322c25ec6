package com.daltanor.commonbluetooth.base.ble;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Hands one reply from the notifying thread to a thread that waits for it.
 */
public class ResponseLatch {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile byte[] response;

    /** True when a reply came within the time. */
    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return latch.await(timeout, unit);
    }

    public byte[] getResponse() {
        return response;
    }

    public void returnResponse(byte[] response) {
        this.response = response;
        latch.countDown();
    }
}
