/*
 * Moves the location sync, both pull overloads and both store methods off the calling thread. Each
 * override queues a task and returns at once, and the parent method runs later on a worker thread.
 * Callers get no result and no exception back; a Throwable is handed to the default uncaught
 * exception handler. context_ keeps the context from creation or the last rebind.
 */
package com.renlezo.warehouse;

import android.content.Context;

import com.renlezo.model.Location;

import java.util.Date;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Every getInstance_ call creates a new instance. rebind only swaps the context, and init_ has
 * nothing to set up. Each @Background method runs its super call as a BackgroundExecutor task
 * with the annotation's id, no delay and no serial.
 */
public final class LocationWarehouse_
    extends LocationWarehouse
{

    private Context context_;

    private LocationWarehouse_(Context context) {
        context_ = context;
        init_();
    }

    public static LocationWarehouse_ getInstance_(Context context) {
        return new LocationWarehouse_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void sync() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.sync", 0, "") {


            @Override
            public void execute() {
                try {
                    LocationWarehouse_.super.sync();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void pullLocations() {
        // Tagged id.pull, the same tag as the dated overload, so cancelling by that id reaches
        // both.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.pull", 0, "") {


            @Override
            public void execute() {
                try {
                    LocationWarehouse_.super.pullLocations();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void pullLocations(final Date after) {
        // after is captured as given and is read only when the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.pull", 0, "") {


            @Override
            public void execute() {
                try {
                    LocationWarehouse_.super.pullLocations(after);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void storeLocation(final Location location) {
        // Returns before the location is written; a reader right after this call may not see it
        // yet.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.store", 0, "") {


            @Override
            public void execute() {
                try {
                    // The store runs on the worker thread, where Location.store serialises access
                    // on the database helper.
                    LocationWarehouse_.super.storeLocation(location);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void storeLocations(final Location.List locations) {
        // Shares id.store with storeLocation. The list is captured by reference, so later changes
        // by the caller can still reach the store.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.store", 0, "") {


            @Override
            public void execute() {
                try {
                    LocationWarehouse_.super.storeLocations(locations);
                } catch (Throwable e) {
                    // The caller has already returned, so failures go to the default uncaught
                    // exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
