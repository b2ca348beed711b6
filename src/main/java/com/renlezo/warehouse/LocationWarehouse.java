/*
 * Syncs the current user's locations with the server and serves them from the local database. sync
 * chooses between a full pull and a pull limited to rows updated after the newest stored location.
 * Each pull submits one list request, whose LocationListListener saves the result on a background
 * thread. Posting a location sends the reply through the Warehouse's wrapped listener. Nothing
 * here posts bus events or notifies observers after storing.
 */
package com.renlezo.warehouse;

import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renlezo.model.Location;
import com.renlezo.model.User;
import com.renlezo.model.tools.DatabaseHelper;
import com.renlezo.network.requests.LocationListRequest;
import com.renlezo.network.requests.PostLocationRequest;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class LocationWarehouse {


    private DatabaseHelper getDatabaseHelper() {
        return Warehouse.getInstance().getDatabaseHelper();
    }

    private SpiceManager getSpiceManager() {
        return Warehouse.getInstance().getSpiceManager();
    }


    /**
     * Only the current user's locations count, sorted newest updated_at first, so element 0
     * supplies the date for the incremental pull; with none stored, everything is pulled. A
     * SQLException is logged and no pull is made.
     */
    @Background(id = "id.sync")
    public void sync() {
        RuntimeExceptionDao<Location, Long> locationDao = getDatabaseHelper().getLocationRuntimeExceptionDao();
        try {
            User currentUser = Warehouse.getInstance().getAuthWarehouse().getCurrentUser();
            List<Location> locationList = locationDao.queryBuilder().orderBy("updated_at", false).where().eq("user_id", currentUser.getId()).query();
            if (locationList.size()<=0) {
                pullLocations();
            } else {
                Location last = locationList.get(0);
                Date last_update = last.getUpdated_at();
                pullLocations(last_update);
            }
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }
    }

    public Location getLocation(Long id) {
        RuntimeExceptionDao<Location, Long> locationDao = getDatabaseHelper().getLocationRuntimeExceptionDao();
        return locationDao.queryForId(id);
    }

    /**
     * Uses the same escaping and ESCAPE rule as the friend filter, scoped to one user. Arguments
     * bind in placeholder order: the user id first, then the %...% pattern. The user must be
     * non-null, since its id is read directly.
     */
    public Cursor getLocationsCursor(User u, CharSequence filterString) {
        if (filterString==null) filterString = "";
        String escapedFilterString = filterString
                .toString()
                .replace("\\","\\\\")
                .replace("%", "\\%")
                .replace("_","\\_");
        String handle="%"+escapedFilterString+"%";
        String[] args = new String[]{u.getId().toString(),handle};
        String sql = "select id as _id, label"
                + " from locations"
                + " where user_id = ?"
                + " AND + label like ?"
                + " ESCAPE '\\'";
        return Warehouse.getInstance().getDatabaseHelper()
                .getReadableDatabase().rawQuery(sql, args);
    }

    private Location.List getLocations(User user) {
        Location.List locations = new Location.List();
        List<Location> rawLocations = null;
        try {
            rawLocations = getDatabaseHelper().getLocationDao().queryBuilder().where().eq("user_id",user.getId()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (Location l: rawLocations) {
            locations.add(l);
        }
        return locations;
    }



    @Background(id = "id.pull")
    public void pullLocations() {
        final String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        // Unlike the friend pull, a single request is submitted, and its listener saves the result
        // through storeLocations.
        getSpiceManager().execute(new LocationListRequest(authToken), new LocationListListener(authToken));
    }

    @Background(id = "id.pull")
    public void pullLocations(Date after) {
        final String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        getSpiceManager().execute(new LocationListRequest(authToken,after), new LocationListListener(authToken));
    }


    /**
     * The location is not stored locally here. The server's reply reaches the caller's listener
     * through Warehouse.WrappedListener, together with the token.
     */
    public void postLocation(Location locationToPost,
                             RequestListener<Location> locationRequestListener) {
        final String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        getSpiceManager().execute(new PostLocationRequest(authToken, locationToPost), new Warehouse.WrappedListener<Location>(locationRequestListener, authToken));
    }

    /**
     * Both store methods run in the background under the store id and post no events, so callers
     * cannot tell from here when saving has finished.
     */
    @Background(id = "id.store")
    public void storeLocation(Location location) {
        location.store();
    }

    @Background(id = "id.store")
    public void storeLocations(Location.List locations) {
        for(Location l: locations) {
            l.store();
        }
    }


    /**
     * Failures go to the Warehouse's shared handler with the token the request was made with.
     */
    class LocationListListener implements RequestListener<Location.List> {

        private String mAuthToken;


        public LocationListListener(String authToken) {
            mAuthToken = authToken;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Warehouse.getInstance().handleSpiceException(spiceException, mAuthToken);
        }

        @Override
        public void onRequestSuccess(Location.List locations) {
            storeLocations(locations);
        }

    }


}
