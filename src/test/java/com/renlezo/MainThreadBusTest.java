/*
 * Registers this test as an Otto subscriber and posts a String on the bus from a worker thread. It
 * checks that nothing has arrived when the worker ends, and that delivery happens on the main
 * looper's thread once Robolectric idles that looper.
 */
package com.renlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renlezo.bus.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.Test;

public class MainThreadBusTest extends Host {
    private Thread receivedOn;

    @Subscribe
    public void onEvent(String event) {
        receivedOn = Thread.currentThread();
    }

    @Test
    public void postFromWorkerReachesSubscriberOnMainThread() throws Exception {
        BusProvider.getInstance().register(this);
        try {
            Thread worker = new Thread(() -> BusProvider.getInstance().post("hello"));
            worker.start();
            worker.join();
            assertNull(receivedOn);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Looper.getMainLooper().getThread(), receivedOn);
        } finally {
            // Unregisters in finally so that a failed assertion cannot leave this object
            // subscribed on the instance BusProvider.getInstance() returns.
            BusProvider.getInstance().unregister(this);
        }
    }
}
