/*
 * Moves the friend sync, both pull overloads and storing a friend list off the calling thread.
 * Each override only queues a task and returns at once, and the parent method runs later on a
 * worker thread. Callers get no result and no exception back; a Throwable is handed to the default
 * uncaught exception handler. context_ keeps the context from creation or the last rebind.
 */
package com.renlezo.warehouse;

import android.content.Context;

import com.renlezo.model.Friend;

import java.util.Date;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Every getInstance_ call creates a new instance. rebind only swaps the context, and init_ has
 * nothing to set up. Each @Background method runs its super call as a BackgroundExecutor task
 * with the annotation's id, no delay and no serial.
 */
public final class FriendWarehouse_
    extends FriendWarehouse
{

    private Context context_;

    private FriendWarehouse_(Context context) {
        context_ = context;
        init_();
    }

    public static FriendWarehouse_ getInstance_(Context context) {
        return new FriendWarehouse_(context);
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
                    FriendWarehouse_.super.sync();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void pullFriends() {
        // Both pull overloads use id.pull, so cancelling by that id reaches either one.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.pull", 0, "") {


            @Override
            public void execute() {
                try {
                    FriendWarehouse_.super.pullFriends();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void pullFriends(final Date after) {
        // after is captured as given, null included, and is read when the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.pull", 0, "") {


            @Override
            public void execute() {
                try {
                    FriendWarehouse_.super.pullFriends(after);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void storeFriends(final Friend.List friendData) {
        // friendData is captured by reference, so any change the caller makes to the list before
        // the task runs is what gets stored.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.store", 0, "") {


            @Override
            public void execute() {
                try {
                    FriendWarehouse_.super.storeFriends(friendData);
                } catch (Throwable e) {
                    // Failures are sent to the default uncaught exception handler, not to the
                    // caller, who has already returned.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
