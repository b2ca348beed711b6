/*
 * Subclass that runs the parent's permission-group sync, pull and store work on background tasks.
 * Each override wraps its super call in a BackgroundExecutor task and returns to the caller at
 * once, before that work has run. The only state it keeps is the context given at construction or
 * to rebind. Any Throwable from a super call goes to the worker thread's default uncaught
 * exception handler instead of reaching the caller.
 */
package com.renlezo.warehouse;

import android.content.Context;

import com.renlezo.model.PermissionGroup;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Every getInstance_ call creates a new instance. rebind only swaps the context, and init_ has
 * nothing to set up. Each @Background method runs its super call as a BackgroundExecutor task
 * with the annotation's id, no delay and no serial.
 */
public final class PermissionWarehouse_
    extends PermissionWarehouse
{

    private Context context_;

    private PermissionWarehouse_(Context context) {
        context_ = context;
        init_();
    }

    public static PermissionWarehouse_ getInstance_(Context context) {
        return new PermissionWarehouse_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void sync() {
        // Returns before the parent's sync has started, so a caller cannot read its results right
        // after this call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.sync", 0, "") {


            @Override
            public void execute() {
                try {
                    // The qualified super is required: an unqualified sync() here would resolve to
                    // this override and only queue another task.
                    PermissionWarehouse_.super.sync();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void pullPermissionGroups() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.pull", 0, "") {


            @Override
            public void execute() {
                try {
                    PermissionWarehouse_.super.pullPermissionGroups();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void storePermissionGroups(final PermissionGroup.List permissionGroups) {
        // The list is captured by reference, so it is read only when the task runs, and changes
        // made to it before then are what the parent stores.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.store", 0, "") {


            @Override
            public void execute() {
                try {
                    PermissionWarehouse_.super.storePermissionGroups(permissionGroups);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void storePermissionGroup(final PermissionGroup permissionGroup) {
        // Uses the same "id.store" as storePermissionGroups, so the executor files single and list
        // stores under one id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.store", 0, "") {


            @Override
            public void execute() {
                try {
                    PermissionWarehouse_.super.storePermissionGroup(permissionGroup);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
