/*
 * Gives the whole process one shared Otto bus, wrapped in MainThreadBus and created once at class
 * load.
 */
package com.renlezo.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider {
    /**
     * ThreadEnforcer.ANY lets the inner bus accept posts from any thread.
     */
    private static final Bus BUS = new MainThreadBus(new Bus(ThreadEnforcer.ANY));

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }

}
