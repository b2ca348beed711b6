/*
 * Moves moment syncing, the public-area fetch, paged pulls and the three store methods off the
 * calling thread. Each override queues a task and returns at once, and the parent method runs
 * later on a worker thread. Callers get no result and no exception back; a Throwable goes to the
 * default uncaught exception handler. Results of fetchPublicMoments can only come back through the
 * listener passed in. context_ keeps the context from creation or the last rebind.
 */
package com.renlezo.warehouse;

import android.content.Context;

import com.octo.android.robospice.request.listener.RequestListener;
import com.renlezo.model.Moment;

import java.util.Date;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Every getInstance_ call creates a new instance. rebind only swaps the context, and init_ has
 * nothing to set up. Each @Background method runs its super call as a BackgroundExecutor task
 * with the annotation's id, no delay and no serial.
 */
public final class MomentWarehouse_
    extends MomentWarehouse
{

    private Context context_;

    private MomentWarehouse_(Context context) {
        context_ = context;
        init_();
    }

    public static MomentWarehouse_ getInstance_(Context context) {
        return new MomentWarehouse_(context);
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
                    MomentWarehouse_.super.sync();
                } catch (Throwable e) {
                    // Failures are not rethrown to the caller, who has already returned.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void fetchPublicMoments(final Double north, final Double east, final Double south, final Double west, final RequestListener<Moment.List> momentListListener) {
        // Only this method uses id.public, so cancelling by that id stops a pending area fetch
        // without touching pulls or stores.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.public", 0, "") {


            @Override
            public void execute() {
                try {
                    // The four bounds and the listener are passed through as given, nulls
                    // included; when the listener is called depends on the parent method.
                    MomentWarehouse_.super.fetchPublicMoments(north, east, south, west, momentListListener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void pullPagedMoments(final Integer perPage, final Integer page, final Date beforeDatetime, final Date updatedAfter) {
        // perPage, page and both dates are captured at call time and read when the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.pull", 0, "") {


            @Override
            public void execute() {
                try {
                    MomentWarehouse_.super.pullPagedMoments(perPage, page, beforeDatetime, updatedAfter);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void storeMoments(final Moment.PageOf moments) {
        // Called with a Moment.PageOf; the overload is picked by the argument's declared type.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.store", 0, "") {


            @Override
            public void execute() {
                try {
                    MomentWarehouse_.super.storeMoments(moments);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void storeMoments(final Moment.List momentList) {
        // Shares id.store with the other store methods. The list is captured by reference, so
        // changes the caller makes before the task runs are stored.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.store", 0, "") {


            @Override
            public void execute() {
                try {
                    MomentWarehouse_.super.storeMoments(momentList);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void storeMoment(final Moment m) {
        // Returns before the moment is written, so a read right after may not see it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id.store", 0, "") {


            @Override
            public void execute() {
                try {
                    MomentWarehouse_.super.storeMoment(m);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
