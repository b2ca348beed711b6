/*
 * Keeps the local permission-group table in step with the server and reads it back. sync starts a
 * list request carrying the current auth token through the shared SpiceManager. On success the
 * inner listener hands the list to storePermissionGroups; on failure it passes the exception and
 * that same token to Warehouse.handleSpiceException. Reads go straight to the DAO of the shared
 * DatabaseHelper.
 */
package com.renlezo.warehouse;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renlezo.model.PermissionGroup;
import com.renlezo.model.tools.DatabaseHelper;
import com.renlezo.network.requests.PermissionGroupListRequest;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class PermissionWarehouse {

    private DatabaseHelper getDatabaseHelper() {
        return Warehouse.getInstance().getDatabaseHelper();
    }

    private SpiceManager getSpiceManager() {
        return Warehouse.getInstance().getSpiceManager();
    }

    /**
     * SpiceManager runs the request asynchronously, so sync returns before any group is stored.
     */
    @Background(id = Warehouse.ID_SYNC)
    public void sync() {
        pullPermissionGroups();
    }

    public PermissionGroup.List getGroups() {
        PermissionGroup.List permissionGroups = new PermissionGroup.List();
        for (PermissionGroup pg : getDatabaseHelper().getPermissionGroupRuntimeExceptionDao().queryForAll()) {
            permissionGroups.add(pg);
        }
        return permissionGroups;
    }

    public PermissionGroup getGroup(Number id) {
        // id must be a Long at runtime; an Integer or other Number makes the cast throw
        // ClassCastException.
        return getDatabaseHelper().getPermissionGroupRuntimeExceptionDao().queryForId((Long) id);
    }

    @Background(id = Warehouse.ID_PULL)
    void pullPermissionGroups() {
        // The token is read once and kept in the listener, so a 403 revokes the token this request
        // actually sent, even if the current token changes meanwhile.
        String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        getSpiceManager().execute(new PermissionGroupListRequest(authToken), new PermissionGroupListListener(authToken));
    }

    @Background(id = Warehouse.ID_STORE)
    void storePermissionGroups(PermissionGroup.List permissionGroups) {
        // A null list is ignored, and each group stores itself through its own store method.
        if (permissionGroups != null) {
            for (PermissionGroup permissionGroup : permissionGroups) {
                storePermissionGroup(permissionGroup);
            }
        }
    }

    @Background(id = Warehouse.ID_STORE)
    void storePermissionGroup(PermissionGroup permissionGroup) {
        permissionGroup.store();
    }

    private class PermissionGroupListListener implements RequestListener<PermissionGroup.List> {


        private String mAuthToken;

        public PermissionGroupListListener(String authToken) {
            mAuthToken = authToken;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Warehouse.getInstance().handleSpiceException(e, mAuthToken);
        }

        @Override
        public void onRequestSuccess(PermissionGroup.List permissionGroups) {
            storePermissionGroups(permissionGroups);
        }
    }
}
