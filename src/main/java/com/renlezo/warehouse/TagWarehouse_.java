/*
 * Subclass that moves the parent's tag sync, both pull variants and the list store onto
 * BackgroundExecutor tasks. Each override returns to its caller before the parent's work runs. The
 * context from construction or rebind is its only state. A Throwable from any super call goes to
 * the worker thread's default uncaught exception handler rather than back to the caller.
 */
package com.renlezo.warehouse;

import android.content.Context;

import com.renlezo.model.Tag;

import java.util.Date;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Every getInstance_ call creates a new instance. rebind only swaps the context, and init_ has
 * nothing to set up. Each @Background method runs its super call as a BackgroundExecutor task
 * with the annotation's id, no delay and no serial.
 */
public final class TagWarehouse_
    extends TagWarehouse
{

    private Context context_;

    private TagWarehouse_(Context context) {
        context_ = context;
        init_();
    }

    public static TagWarehouse_ getInstance_(Context context) {
        return new TagWarehouse_(context);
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
                    // The qualified super call is required: an unqualified sync() would resolve to
                    // this override and only queue another task.
                    TagWarehouse_.super.sync();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void pullTags() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.pull", 0, "") {


            @Override
            public void execute() {
                try {
                    TagWarehouse_.super.pullTags();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void pullTags(final Date after) {
        // Shares "id.pull" with the no-argument pullTags, so the executor tracks both pulls under
        // one id. The date is captured by reference when the task is made.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.pull", 0, "") {


            @Override
            public void execute() {
                try {
                    TagWarehouse_.super.pullTags(after);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void storeTags(final Tag.List tags) {
        // Only the list reference is captured here, and the list is read when the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.store", 0, "") {


            @Override
            public void execute() {
                try {
                    TagWarehouse_.super.storeTags(tags);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
