/*
 * Runs the conversation sync and both pull overloads off the calling thread. Each override only
 * queues a task and returns, and the parent method does the work later. Callers therefore get back
 * neither a completion signal nor errors; any Throwable goes to the default uncaught exception
 * handler on the worker thread. context_ holds the context given at creation or at the last
 * rebind.
 */
package com.renlezo.warehouse;

import android.content.Context;

import java.util.Date;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Every getInstance_ call creates a new instance. rebind only swaps the context, and init_ has
 * nothing to set up. Each @Background method runs its super call as a BackgroundExecutor task
 * with the annotation's id, no delay and no serial.
 */
public final class ConversationWarehouse_
    extends ConversationWarehouse
{

    private Context context_;

    private ConversationWarehouse_(Context context) {
        context_ = context;
        init_();
    }

    public static ConversationWarehouse_ getInstance_(Context context) {
        return new ConversationWarehouse_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void sync() {
        // The task is tagged id.sync, so cancelling by that id reaches it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.sync", 0, "") {


            @Override
            public void execute() {
                try {
                    ConversationWarehouse_.super.sync();
                } catch (Throwable e) {
                    // Catching Throwable keeps a failure from being lost inside the executor; the
                    // default handler decides what happens next.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void pullConversations() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.pull", 0, "") {


            @Override
            public void execute() {
                try {
                    ConversationWarehouse_.super.pullConversations();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void pullConversations(final Date after) {
        // Shares id.pull with the no-argument overload. after is captured as given and is read
        // only when the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.pull", 0, "") {


            @Override
            public void execute() {
                try {
                    ConversationWarehouse_.super.pullConversations(after);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
