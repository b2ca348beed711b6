/*
 * Syncs moments with the server page by page, stores them locally, and serves reads, uploads,
 * deletes and the timeline and map filters. sync posts SyncStart and requests page 1. Each
 * MomentPageListener stores its page, posts PageOfMomentsPulled and requests the next page with
 * the same bounds until a page comes back empty, and then SyncDone is posted. syncSynchronously
 * instead blocks on a CountDownLatch for one unpaged list request. Uploads and deletes change
 * local rows only after the server answers with success, and the two filters are plain fields
 * shared by every caller of this bean.
 */
package com.renlezo.warehouse;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renlezo.bus.BusEvents;
import com.renlezo.bus.BusProvider;
import com.renlezo.bus.ValuePassingEvent;
import com.renlezo.model.Moment;
import com.renlezo.model.MomentFilter;
import com.renlezo.model.MomentForUpload;
import com.renlezo.model.WrappedMomentForUpload;
import com.renlezo.model.tools.DatabaseHelper;
import com.renlezo.network.requests.DeleteMomentRequest;
import com.renlezo.network.requests.MomentListRequest;
import com.renlezo.network.requests.MomentPageRequest;
import com.renlezo.network.requests.PostMomentRequest;
import com.renlezo.network.requests.PublicMomentListRequest;
import com.renlezo.network.requests.UpdateMomentRequest;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class MomentWarehouse {


    /**
     * Page size used by sync; a page listener keeps whatever size its pull started with.
     */
    private static final int PER_PAGE = 10;
    private MomentFilter mTimelineFilter = MomentFilter.createTimelineFilter();
    private MomentFilter mMapFilter = MomentFilter.createMapFilter();


    private DatabaseHelper getDatabaseHelper() {
        return Warehouse.getInstance().getDatabaseHelper();
    }

    private SpiceManager getSpiceManager() {
        return Warehouse.getInstance().getSpiceManager();
    }

    /**
     * With an empty table the pull has no date bound; otherwise it asks only for moments updated
     * after the newest stored one. A SQLException is logged and no pull starts. SyncDone is posted
     * only when a page comes back empty, so neither this path nor a failed request posts it.
     */
    @Background(id = "id.sync")
    public void sync() {
        BusProvider.getInstance().post(new Events.SyncStart());

        RuntimeExceptionDao<Moment, Long> mDao = getDatabaseHelper().getMomentRuntimeExceptionDao();
        Long momentCount = mDao.countOf();
        if (momentCount == 0) {
            pullPagedMoments(PER_PAGE, 1);
        } else {
            try {
                Moment m = mDao.queryBuilder().orderBy("updated_at", false).queryForFirst();
                pullPagedMoments(PER_PAGE, 1, null, m.getUpdated_at());
            } catch (SQLException e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Blocks until one unpaged list request finishes, so it must not run on the main thread:
     * RoboSpice delivers listener callbacks there, and the latch would never be released. Returns
     * the pulled list, or null when the request failed, was interrupted or the lookup threw.
     * storeMoments runs in the background, so saving may still be under way when this returns.
     */
    public Moment.List syncSynchronously() {
        RuntimeExceptionDao<Moment, Long> momentDao = getDatabaseHelper().getMomentRuntimeExceptionDao();
        Long num_moments = momentDao.countOf();
        Moment.List moments = null;
        if (num_moments == 0) {
            moments = pullMomentsSynchronously();
            if (moments != null) storeMoments(moments);
        } else {
            try {
                Moment m = momentDao.queryBuilder().orderBy("updated_at", false).queryForFirst();
                Date last_update = m.getUpdated_at();
                moments = pullMomentsSynchronously(last_update);
                if (moments != null) storeMoments(moments);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return moments;
    }

    Moment.List pullMomentsSynchronously() {
        return pullMomentsSynchronously(null);
    }

    /**
     * A null date means an unbounded request. The one-element array lets the anonymous listener
     * pass its result back, since a captured local cannot be reassigned, and on failure the slot
     * stays null. The latch starts at 1, and either callback counts it down once, which releases
     * await.
     */
    Moment.List pullMomentsSynchronously(Date after) {
        final CountDownLatch latch = new CountDownLatch(1);

        MomentListRequest request;
        if (after != null) {
            request = new MomentListRequest(Warehouse.getInstance().getAuthWarehouse().getAuthToken(), after);
        } else {
            request = new MomentListRequest(Warehouse.getInstance().getAuthWarehouse().getAuthToken());
        }

        final Moment.List[] moments = new Moment.List[1];

        Warehouse.getInstance().getSpiceManager().execute(request, new RequestListener<Moment.List>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                latch.countDown();
            }

            @Override
            public void onRequestSuccess(Moment.List result) {
                moments[0] = result;
                latch.countDown();
            }
        });

        try {
            latch.await();
            return moments[0];
        } catch (InterruptedException e) {
            // Nothing was pulled: the caller gets null, as for a failed request.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private void onSyncDone() {
        BusProvider.getInstance().post(new Events.SyncDone());
    }

    /**
     * The id must be a Long at runtime, because the cast throws ClassCastException for other
     * Number types. An unknown id gives null.
     */
    public Moment getMoment(Number id) {
        RuntimeExceptionDao<Moment, Long> mDao = getDatabaseHelper().getMomentRuntimeExceptionDao();
        return mDao.queryForId((Long) id);
    }

    /**
     * Synchronized on this bean, so concurrent callers run one at a time. Results come newest
     * updated_at first. If the query throws, the trace is printed and an empty list is returned.
     */
    public synchronized Moment.List getMoments() {
        RuntimeExceptionDao<Moment, Long> mDao = getDatabaseHelper().getMomentRuntimeExceptionDao();
        Moment.List ml = new Moment.List();
        try {
            for (Moment moment : mDao.queryBuilder().orderBy("updated_at", false).query()) {
                ml.add(moment);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ml;
    }

    /**
     * Loads every stored moment and filters in memory. Moments whose location has no LatLng are
     * skipped, and only those inside bounds are kept.
     */
    public Moment.List getMoments(LatLngBounds bounds) {
        RuntimeExceptionDao<Moment, Long> momentDao = getDatabaseHelper().getMomentRuntimeExceptionDao();
        Moment.List moments = new Moment.List();
        for (Moment moment : momentDao.queryForAll()) {
            final LatLng latLng = moment.getLocation().getLatLng();
            if (latLng!=null) {
                if (bounds.contains(latLng)) {
                    moments.add(moment);
                }
            }
        }
        return moments;
    }

    /**
     * Background variant that takes the box as four coordinates. The reply reaches the caller
     * through Warehouse.WrappedListener, and nothing is stored locally.
     */
    @Background(id = "id.public")
    public void fetchPublicMoments(Double north, Double east,
                                   Double south, Double west,
                                   RequestListener<Moment.List> momentListListener) {
        final String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        getSpiceManager().execute(new PublicMomentListRequest(authToken, north, east, south, west), new Warehouse.WrappedListener<Moment.List>(momentListListener, authToken));
    }

    /**
     * Submits on the calling thread with the caller's listener unwrapped, and returns the same
     * request object that was submitted.
     */
    public PublicMomentListRequest pullPublicMoments(LatLngBounds bounds,
                                                     RequestListener<Moment.List> listener) {
        final String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        final PublicMomentListRequest request = new PublicMomentListRequest(authToken, bounds);
        Warehouse.getInstance().getSpiceManager().execute(request, listener);
        return request;
    }

    public void pullPagedMoments(int perPage, int page) {
        pullPagedMoments(perPage, page, null, null);
    }

    /**
     * Null date bounds leave the request open on that side. The listener gets the same arguments
     * so the next page repeats them. PullingPageOfMoments is posted once per page, after
     * submission.
     */
    @Background(id = "id.pull")
    void pullPagedMoments(Integer perPage,
                          Integer page,
                          Date beforeDatetime,
                          Date updatedAfter) {
        final String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();

        getSpiceManager().execute(new MomentPageRequest(authToken,perPage,page,beforeDatetime,updatedAfter),
                new MomentPageListener(authToken,perPage,page,beforeDatetime,updatedAfter));
        BusProvider.getInstance().post(new Events.PullingPageOfMoments());
    }

    private void onPulledPageOfMoments() {
        BusProvider.getInstance().post(new Events.PageOfMomentsPulled());
    }

    /**
     * A page with null data stores nothing and posts nothing.
     */
    @Background(id = "id.store")
    void storeMoments(Moment.PageOf moments) {
        if (moments.data!=null) {
            storeMoments(moments.data);
        }
    }

    /**
     * An empty list stores nothing and posts no MomentListStored event. A non-empty list posts one
     * event after all its moments are saved.
     */
    @Background(id = "id.store")
    public void storeMoments(Moment.List momentList) {
        if (momentList.size() > 0) {
            for (Moment m : momentList) {
                m.store();
            }
            BusProvider.getInstance().post(new BusEvents.MomentListStored(momentList));
        }
    }

    @Background(id = "id.store")
    public void storeMoment(Moment m) {
        m.store();
        BusProvider.getInstance().post(new Events.MomentStored(m));
    }

    /**
     * DeletingMoment is posted as soon as the request is queued. The local row is removed only
     * when DeleteMomentListener sees success, so on failure it stays.
     */
    public void deleteMoment(Moment m) {
        final String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        final DeleteMomentRequest request = new DeleteMomentRequest(authToken, m.getId());
        Warehouse.getInstance().getSpiceManager().execute(request, new DeleteMomentListener(m, authToken));
        BusProvider.getInstance().post(new Events.DeletingMoment(m));
    }

    public MomentFilter getTimelineFilter() {
        return mTimelineFilter;
    }

    /**
     * Only the timeline setter posts FilterSet; setMapFilter and both reset methods change their
     * field without any event.
     */
    public void setTimelineFilter(MomentFilter filter) {
        mTimelineFilter = filter;
        BusProvider.getInstance().post(new BusEvents.FilterSet(mTimelineFilter));
    }


    public void resetTimelineFilter() {
        mTimelineFilter = MomentFilter.createTimelineFilter();
    }


    public MomentFilter getMapFilter() {
        return mMapFilter;
    }

    public void setMapFilter(MomentFilter filter) {
        mMapFilter = filter;
    }

    public void resetMapFilter() {
        mMapFilter = MomentFilter.createMapFilter();
    }


    /**
     * The moment the server returns is stored locally by MomentUploadListener before the callback
     * runs. No token is passed to that listener, so failures bypass the Warehouse's shared
     * handler.
     */
    public void createMoment(MomentForUpload mfu, RequestListener<Moment> callback) {
        final String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        final PostMomentRequest request = new PostMomentRequest(authToken, new WrappedMomentForUpload(mfu));
        Warehouse.getInstance().getSpiceManager().execute(request, new MomentUploadListener(callback));
    }

    public void updateMoment(Long momentId, MomentForUpload momentForUpload, RequestListener<Moment> callback) {
        final String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        final UpdateMomentRequest request = new UpdateMomentRequest(authToken, momentId, new WrappedMomentForUpload(momentForUpload));
        Warehouse.getInstance().getSpiceManager().execute(request, new MomentUploadListener(callback));
    }





    public static class Events {


        public static class MomentStored
                extends ValuePassingEvent<Moment> {


            public MomentStored(Moment moment) {
                super(moment);
            }

        }

        public static class MomentDeleted
                extends ValuePassingEvent<Moment> {


            public MomentDeleted(Moment moment) {
                super(moment);
            }

        }

        public static class DeletingMoment
                extends ValuePassingEvent<Moment> {


            public DeletingMoment(Moment moment) {
                super(moment);
            }

        }

        public static class PullingPageOfMoments {

        }

        public static class PageOfMomentsPulled {

        }

        public static class SyncDone {

        }

        public static class SyncStart {

        }

    }


    /**
     * Failures are logged to Crashlytics and forwarded unchanged. On success storeMoment is called
     * first, but it runs in the background, so the callback may fire before the moment is saved.
     */
    private class MomentUploadListener implements RequestListener<Moment> {

        private RequestListener<Moment> mCallback;

        public MomentUploadListener(RequestListener<Moment> callback) {
            mCallback = callback;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Crashlytics.logException(spiceException);
            mCallback.onRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(Moment moment) {
            storeMoment(moment);
            mCallback.onRequestSuccess(moment);
        }

    }

    /**
     * Deletes the local moment and posts BusEvents.MomentDeleted only after the server confirms.
     * Failures go to the shared handler and leave the local moment in place.
     */
    private class DeleteMomentListener implements RequestListener<Void> {

        private Moment mMoment;
        private String mAuthToken;

        DeleteMomentListener(Moment moment, String authToken) {
            mMoment = moment;
            mAuthToken = authToken;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Warehouse.getInstance().handleSpiceException(spiceException, mAuthToken);
        }

        @Override
        public void onRequestSuccess(Void aVoid) {
            mMoment.delete();
            BusProvider.getInstance().post(new BusEvents.MomentDeleted(mMoment));
        }

    }

    /**
     * Holds the arguments of the page request it answers, so the follow-up request reuses the same
     * size and date bounds with page + 1.
     */
    private class MomentPageListener implements RequestListener<Moment.PageOf> {

        private Integer mPerPage;
        private Integer mPage;
        private Date mBeforeDatetime;
        private Date mUpdatedAfter;
        private String mAuthToken;

        MomentPageListener(String authToken,Integer perPage,
                           Integer page,
                           Date beforeDatetime,
                           Date updatedAfter) {
            mPerPage = perPage;
            mPage = page;
            mBeforeDatetime = beforeDatetime;
            mUpdatedAfter = updatedAfter;
            mAuthToken = authToken;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Warehouse.getInstance().handleSpiceException(spiceException, mAuthToken);
        }

        /**
         * Storing is queued before PageOfMomentsPulled is posted, so that event may arrive before
         * the page is saved. With 10 per page: page 1 returns 10 moments, so page 2 is requested;
         * page 2 returns 3, still non-empty, so page 3 is requested; page 3 returns none or null
         * data, so SyncDone is posted and paging stops.
         */
        @Override
        public void onRequestSuccess(Moment.PageOf moments) {
            storeMoments(moments);
            onPulledPageOfMoments();
            if (moments.data!=null && !moments.data.isEmpty()) {
                pullPagedMoments(mPerPage, mPage+1,mBeforeDatetime,mUpdatedAfter);
            } else {
                onSyncDone();
            }
        }

    }

}
