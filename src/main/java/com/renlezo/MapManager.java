/*
 * Keeps Google Map markers in step with the moments inside the visible region. Each camera change
 * calls update, which starts a public-moment API request (cancelling the previous one) and a
 * background database query for the same bounds. Each result is merged into momentIdToMomentMap
 * and then starts an UpdateMarkers task. That task finds, off the UI thread, the markers whose
 * moment fails the current map filter and the matching moments that have no marker yet. It then
 * removes and adds the actual map markers on the UI thread. In this class the two maps are guarded
 * by synchronizing on the maps themselves, and wherever both are held the marker map is locked
 * first.
 */
package com.renlezo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.base.Stopwatch;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renlezo.adapter.MapInfoWindowAdapter;
import com.renlezo.bus.BusEvents;
import com.renlezo.bus.BusProvider;
import com.renlezo.model.Moment;
import com.renlezo.model.MomentFilter;
import com.renlezo.network.requests.PublicMomentListRequest;
import com.renlezo.view.activity.MomentActivity;
import com.renlezo.view.fragment.MomentMapFragment;
import com.renlezo.warehouse.Warehouse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MapManager {

    private static final String TAG = "MapManager";

    private final GoogleMap map;
    private final Activity context;
    /**
     * Marker to moment id. Entries are added only in addMarker and dropped only by UpdateMarkers;
     * the map is shared with the info window adapter.
     */
    private final HashMap<Marker, Long> markerToMomentIdMap;
    /**
     * Moment id to moment. Entries are only added or replaced, never dropped, so moments from
     * earlier regions stay known.
     */
    private final HashMap<Long, Moment> momentIdToMomentMap;
    private final MapInfoWindowAdapter infoWindowAdapter;
    private final RequestListener<Moment.List> apiListener;
    private DatabaseTask databaseTask;
    /**
     * The latest API request, kept so the next pull can cancel it.
     */
    private PublicMomentListRequest publicRequest;

    /**
     * The listeners are wired first; then a first update runs at once, so markers appear without
     * waiting for a camera move.
     */
    private MapManager(Activity activity, GoogleMap map) {
        this.context    = activity;
        this.map        = map;
        this.markerToMomentIdMap    = new HashMap<Marker, Long>();
        this.momentIdToMomentMap    = new HashMap<Long, Moment>();
        this.apiListener            = new MapManager.ApiListener();
        this.databaseTask           = new MapManager.DatabaseTask();
        this.infoWindowAdapter      = new MapInfoWindowAdapter(
            activity, markerToMomentIdMap, momentIdToMomentMap
        );

        initialize();
        update();
    }

    public static MapManager forGoogleMap(Activity c, GoogleMap map) {
        Log.v(TAG, "forGoogleMap()");
        return new MapManager(c, map);
    }

    private void initialize() {
        Log.v(TAG, "initialize()");

        // Every camera move, including the animation started by a marker click, triggers a full
        // API-and-database update.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                update();
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Move the camera by an offset so the info window popping up stays in view.
                int dX = context.getResources().getDimensionPixelSize(R.dimen.map_dx);
                int dY = context.getResources().getDimensionPixelSize(R.dimen.map_dy);
                // The marker's position goes to screen pixels, is shifted by the offsets and goes
                // back to a map position that becomes the new centre. Example: a marker at screen
                // (300, 500) with offsets (0, -100) centres the camera on (300, 400), leaving the
                // marker 100 px below centre.
                Projection projection = map.getProjection();
                Point markerPoint = projection.toScreenLocation(marker.getPosition());
                markerPoint.offset(dX, dY);
                LatLng newLatLng = projection.fromScreenLocation(markerPoint);
                map.animateCamera(CameraUpdateFactory.newLatLng(newLatLng));
                marker.showInfoWindow();
                // Returning true consumes the click, so the map's default camera move and info
                // window do not run; that is why showInfoWindow is called explicitly above.
                return true;
            }
        });

        map.setInfoWindowAdapter(infoWindowAdapter);

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Two lookups resolve the clicked marker: marker to id, then id to moment. The
                // moment is sent both as its id and as a parcel.
                Long momentId = markerToMomentIdMap.get(marker);
                Moment moment = momentIdToMomentMap.get(momentId);

                Intent intent = new Intent(context, MomentActivity.class);
                intent.putExtra("key-moment-id", moment.getId());
                intent.putExtra("key-moment-parcel", moment);

                // The map's request code lets the activity's onActivityResult tell this launch apart.
                context.startActivityForResult(intent, MomentMapFragment.REQUEST_CODE);
            }
        });
    }

    private void pullMomentsInBoundsFromApi() {
        Log.v(TAG, "pullMomentsInBoundsFromApi()");
        // The bounds are taken from the projection at call time, so the request covers what is
        // visible now.
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

        //
        // Cancel the previous public request if it exists and is not already cancelled.
        //
        if ((publicRequest != null) && !publicRequest.isCancelled()) {
            // A cancelled request reaches ApiListener as a RequestCancelledException, which it
            // logs but does not report to the user.
            Warehouse.getInstance().getSpiceManager().cancel(publicRequest);
        }

        //
        // Pull public moments from the API; the results are delivered via #apiListener.
        //
        publicRequest = Warehouse.getInstance().getMomentWarehouse().pullPublicMoments(bounds, apiListener);
    }

    private void pullMomentsInBoundsFromDatabase() {
        Log.v(TAG, "pullMomentsInBoundsFromDatabase()");

        databaseTask = new DatabaseTask();
        databaseTask.execute(map.getProjection().getVisibleRegion().latLngBounds);
    }

    /**
     * Adds only ids not seen yet, so a moment already known, for example from the database, keeps
     * its existing object.
     */
    private void mergeApiMoments(Collection<? extends Moment> moments) {
        Log.v(TAG, "mergeApiMoments()");
        synchronized (momentIdToMomentMap) {
            for (Moment eachMoment : moments) {
                if (!momentIdToMomentMap.containsKey(eachMoment.getId())) {
                    momentIdToMomentMap.put(eachMoment.getId(), eachMoment);
                }
            }
        }
    }

    /**
     * Database copies always replace an existing entry. For an id in both sources the database
     * object is kept whichever result arrives first: API then database gets replaced, and database
     * then API gets skipped.
     */
    private void mergeDatabaseMoments(Collection<? extends Moment> moments) {
        Log.v(TAG, "mergeDatabaseMoments()");

        synchronized (momentIdToMomentMap) {
            for (Moment eachMoment : moments) {
                if (momentIdToMomentMap.containsKey(eachMoment.getId())) {
                    momentIdToMomentMap.remove(eachMoment.getId());
                }

                momentIdToMomentMap.put(eachMoment.getId(), eachMoment);
            }
        }
    }

    /*
        Brings the markers in line with the known moments and the current map filter
     */
    private void updateMarkers() {
        Log.v(TAG, "updateMarkers()");

        // The filter is read once on the calling thread and handed to the task, so the whole pass
        // uses one filter.
        MomentFilter filter = getMapFilter();
        new MapManager.UpdateMarkers().execute(filter);
    }

    private MomentFilter getMapFilter() {
        Log.v(TAG, "getMapFilter()");
        return Warehouse.getInstance().getMomentWarehouse().getMapFilter();
    }

    //
    //  adds a map marker at the location of the given Moment
    //
    private Marker addMarker(Moment moment) {
        Log.v(TAG, "addMarker()");
        MarkerOptions options = new MarkerOptions();
        // The title is the location label in upper case; a null location or label throws here.
        options.title(moment.getLocation ().getLabel().toUpperCase());
        // Anchor (0, 1) puts the icon's bottom-left corner on the moment's position.
        options.anchor(0f, 1f);

        // determine which icon to use: public icon for other users' public moments
        BitmapDescriptor icon;

        // The public icon is used only for a public moment with no permission groups that is not
        // the user's own; for example, the user's own public moment gets the regular icon.
        if (moment.isPublic() && (moment.getPermission_groups() == null)&& !moment.isMine()) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.map_icon_public);
        } else {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.map_icon);
        }

        options.icon(icon);

        // position from the moment's location
        Double latitude  = moment.getLocation().getLatitude();
        Double longitude = moment.getLocation().getLongitude();

        options.position(new LatLng(latitude, longitude));

        // add the marker
        Marker marker = map.addMarker(options);
        // Registered under the map's lock because UpdateMarkers iterates this map on a background
        // thread.
        synchronized (markerToMomentIdMap) {
            markerToMomentIdMap.put(marker, moment.getId());
        }

        return marker;
    }

    /**
     * Both pulls run independently and each starts its own marker pass when it finishes, so two
     * UpdateMarkers tasks can overlap.
     */
    public void update() {
        Log.v(TAG, "update()");
        pullMomentsInBoundsFromApi();
        pullMomentsInBoundsFromDatabase();
    }

    /**
     * Queries the database in the background, then merges the results and refreshes markers on the
     * UI thread.
     */
    class DatabaseTask extends AsyncTask <LatLngBounds, Void, Moment.List> {

        @Override
        protected Moment.List doInBackground(LatLngBounds... params) {
            // Only the first bounds argument is used.
            return Warehouse.getInstance().getMomentWarehouse().getMoments(params[0]);
        }

        @Override
        protected void onPostExecute(Moment.List moments) {
            super.onPostExecute(moments);

            Log.v(TAG + ":" + DatabaseTask.class.getSimpleName(), "onPostExecute()");

            mergeDatabaseMoments(moments);

            // updateMarkers only starts an AsyncTask and returns, so this timing covers
            // scheduling, not the marker work itself.
            Stopwatch stopwatch = Stopwatch.createStarted();
            updateMarkers();
            Log.d("stopwatch", "db update " + stopwatch.elapsed(TimeUnit.MILLISECONDS));
        }
    }

    private class ApiListener implements RequestListener<Moment.List> {

        @Override
        public void onRequestFailure(SpiceException e) {
             // Every failure, cancellations included, is logged to Crashlytics before the
             // cancellation check.
             Crashlytics.logException(e);

            //
            // Don't report cancelled requests
            //
            if (RequestCancelledException.class.isInstance(e)) {
                return;
            }

            // Only failures that are not cancellations reach the toast and the bus event.
            Toast.makeText(App.getContext(), R.string.error_retrieve_public_moments, Toast.LENGTH_SHORT).show();

            BusProvider.getInstance().post(new BusEvents.ErrorFetchingPublicMoments());
        }

        @Override
        public void onRequestSuccess(Moment.List moments) {
            Log.v(TAG + ":" + ApiListener.class.getSimpleName(), "onRequestSuccess()");
            mergeApiMoments(moments);

            Stopwatch stopwatch = Stopwatch.createStarted();
            updateMarkers();
            Log.d("stopwatch", "api update " + stopwatch.elapsed(TimeUnit.MILLISECONDS));
        }
    }

    /**
     * Marker objects are only touched in onPostExecute, on the UI thread; doInBackground just
     * collects which markers to remove and which moments need one.
     */
    private class UpdateMarkers extends AsyncTask<MomentFilter, Void, Void> {

        /**
         * Carry the diff from doInBackground to onPostExecute; each task instance has its own
         * lists.
         */
        final ArrayList<Marker> markersForRemoval;
        final ArrayList<Moment> momentsInNeedOfMarkers;

        private UpdateMarkers() {
            markersForRemoval = new ArrayList<>();
            momentsInNeedOfMarkers = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(MomentFilter... params) {
            MomentFilter filter = params[0];

            // Holding this lock keeps addMarker from changing the map during iteration.
            synchronized (markerToMomentIdMap) {
                Iterator<Map.Entry<Marker, Long>> iterator = markerToMomentIdMap.entrySet().iterator();

                // remove any markers that do not match the filter
                while (iterator.hasNext()) {
                    Map.Entry<Marker, Long> eachEntry = iterator.next();
                    Marker eachMarker = eachEntry.getKey();
                    long eachMomentId = eachEntry.getValue();
                    Moment eachMoment;
                    synchronized (momentIdToMomentMap) {
                        eachMoment = momentIdToMomentMap.get(eachMomentId);
                    }

                    if (!filter.matches(eachMoment)) {
                        // Removing through the iterator avoids ConcurrentModificationException.
                        // The entry leaves the map now, but the Marker itself stays on the map
                        // until onPostExecute.
                        iterator.remove();
                        markersForRemoval.add(eachMarker);
                    }
                }
            }


            // Both maps are locked, in the order of the pass above, while the markers are compared.
            synchronized (markerToMomentIdMap) {
                synchronized (momentIdToMomentMap) {
                    // Collects matching moments that have no marker. containsValue scans every
                    // entry, so 200 moments against 150 markers is up to 30,000 comparisons.
                    for (Moment eachMoment : momentIdToMomentMap.values()) {
                        long momentId = eachMoment.getId();

                        if (!markerToMomentIdMap.containsValue(momentId)
                            && filter.matches(eachMoment)) {
                            momentsInNeedOfMarkers.add(eachMoment);
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            //
            // Google Maps requires modifications to be run on the UI thread
            //
            for (Marker eachMarker : markersForRemoval) {
                // Marker.remove must run on the UI thread, which is why removal waits until here.
                eachMarker.remove();
            }

            // An earlier pass may have added a marker for the moment since this one's diff ran.
            synchronized (markerToMomentIdMap) {
                for (Moment eachMoment : momentsInNeedOfMarkers) {
                    // addMarker takes this same lock again, which Java allows because monitors are
                    // reentrant.
                    if (!markerToMomentIdMap.containsValue(eachMoment.getId())) {
                        addMarker(eachMoment);
                    }
                }
            }
        }
    }
}
