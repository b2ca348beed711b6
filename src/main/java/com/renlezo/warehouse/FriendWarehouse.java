/*
 * Keeps the local friends table in step with the server and runs friend create and edit calls.
 * sync chooses between a full pull and a pull limited to friends updated after the newest stored
 * one. Each pull submits two list requests, and their listeners hand the results to storeFriends,
 * which saves the rows in the background, then posts StoredFriends on the bus and notifies
 * Observable observers. Reads go straight to the database helper held by the Warehouse singleton.
 * Create and edit replies pass through PostFriendListenerWrapper, which updates the matching local
 * friend's permission group before notifying.
 */
package com.renlezo.warehouse;

import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renlezo.bus.BusProvider;
import com.renlezo.bus.ValuePassingEvent;
import com.renlezo.model.Friend;
import com.renlezo.model.FriendForUpload;
import com.renlezo.model.Friendship;
import com.renlezo.model.WrappedFriendForUpload;
import com.renlezo.model.tools.DatabaseHelper;
import com.renlezo.network.requests.EditFriendRequest;
import com.renlezo.network.requests.FriendListRequest;
import com.renlezo.network.requests.PostFriendRequest;

import java.sql.SQLException;
import java.util.Date;
import java.util.Observable;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class FriendWarehouse extends Observable {


    /**
     * Runs on an AndroidAnnotations background thread; the id groups it with other tasks of the
     * same id so they can be cancelled together. An empty table triggers a full pull. Otherwise
     * the first row in descending updated_at order supplies the date, so only friends changed
     * after it are fetched. A SQLException from that query is logged to Crashlytics and no pull is
     * made.
     */
    @Background(id = "id.sync")
    public void sync() {
        RuntimeExceptionDao<Friend, Long> dao = Warehouse.getInstance().getDatabaseHelper().getFriendRuntimeExceptionDao();
        Long friend_count = dao.countOf();
        if (friend_count<=0) {
            pullFriends();
        } else {
            try {
                Friend last = dao.queryBuilder().orderBy("updated_at", false).queryForFirst();
                Date last_update = last.getUpdated_at();
                pullFriends(last_update);
            } catch (SQLException e) {
                Crashlytics.logException(e);
            }
        }
    }


    public Friend.List getFriends() {
        Friend.List friendData = new Friend.List();
        RuntimeExceptionDao<Friend,Long> friendDao = Warehouse.getInstance().getDatabaseHelper().getFriendRuntimeExceptionDao();
        for (Friend friend: friendDao.queryForAll()) {
            friendData.add(friend);
        }
        return friendData;
    }

    /**
     * Returns a cursor for filtering friends by handle, with id aliased to _id as Android's
     * CursorAdapter requires. A null filter becomes empty, which gives the pattern %% and matches
     * every non-null handle.
     */
    public Cursor getFriendsCursor(CharSequence filterString) {
        if (filterString==null) filterString = "";
        // Backslash is escaped first and then % and _, so the backslashes added for the wildcards
        // are not doubled again. For example, a_b% becomes a\_b\% and the bound pattern is
        // %a\_b\%%, which matches those characters literally.
        String escapedFilterString = filterString
                .toString()
                .replace("\\","\\\\")
                .replace("%", "\\%")
                .replace("_","\\_");
        String handle="%"+escapedFilterString+"%";
        String[] args = {handle};
        // The ESCAPE clause makes backslash the escape character that the replacements insert, and
        // the pattern is bound as an argument rather than joined into the SQL.
        String sql = "select id as _id, handle"
                + " from friends"
                + " where handle like ?"
                + " ESCAPE '\\'";
        return Warehouse.getInstance().getDatabaseHelper().getReadableDatabase().rawQuery(sql,args);
    }

    /**
     * The id must be a Long at runtime, because the cast throws ClassCastException for any other
     * Number such as an Integer. An unknown id returns null.
     */
    public Friend getFriend(Number id) {
        final DatabaseHelper dbHelper = Warehouse.getInstance().getDatabaseHelper();
        RuntimeExceptionDao<Friend, Long> friendDao = dbHelper.getFriendRuntimeExceptionDao();
        return friendDao.queryForId((Long) id);
    }



    @Background(id = "id.pull")
    void pullFriends() {
        final String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        // Two requests are submitted, the second with an extra argument "0". Each has its own
        // listener, so each result list is stored separately and each triggers its own
        // StoredFriends event and observer notification.
        Warehouse.getInstance().getSpiceManager().execute(new FriendListRequest(authToken), new FriendListListener(authToken));
        Warehouse.getInstance().getSpiceManager().execute(new FriendListRequest(authToken,"0"),new FriendListListener(authToken));
    }

    @Background(id = "id.pull")
    void pullFriends(Date after) {
        final String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        Warehouse.getInstance().getSpiceManager().execute(new FriendListRequest(authToken,after),new FriendListListener(authToken));
        Warehouse.getInstance().getSpiceManager().execute(new FriendListRequest(authToken,"0",after),new FriendListListener(authToken));
    }

    public void postFriend(FriendForUpload friendForUpload,
                           RequestListener<Friendship> friendRequestListener) {
        final String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        final WrappedFriendForUpload wrappedFriendForUpload = new WrappedFriendForUpload(friendForUpload);
        // The reply goes to PostFriendListenerWrapper, which updates local state before calling
        // its base class, built with the caller's listener. updateFriend uses the same wrapper.
        Warehouse.getInstance().getSpiceManager().execute(new PostFriendRequest(authToken, wrappedFriendForUpload), new PostFriendListenerWrapper(friendRequestListener, authToken));
    }

    public void updateFriend(FriendForUpload friendForUpload,
                              RequestListener<Friendship> friendUpdateRequestListener) {
        final String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        final WrappedFriendForUpload wrappedFriendForUpload = new WrappedFriendForUpload(friendForUpload);
        Warehouse.getInstance().getSpiceManager().execute(new EditFriendRequest(authToken, wrappedFriendForUpload), new PostFriendListenerWrapper(friendUpdateRequestListener, authToken));
    }

    @Background(id = "id.store")
    void storeFriends(Friend.List friendData) {
        for (Friend f: friendData) {
            f.store();
        }
        BusProvider.getInstance().post(new Events.StoredFriends(friendData));
        // setChanged must come before notifyObservers, because java.util.Observable skips
        // notification while the changed flag is unset. No argument is passed, so observers learn
        // only that something changed.
        setChanged();
        notifyObservers();
    }








    /**
     * On success the list goes to storeFriends, which runs in the background, so this callback
     * returns before saving ends. Failures go to the Warehouse's shared handler along with the
     * token the request used.
     */
    private class FriendListListener implements RequestListener<Friend.List> {

        private String mAuthToken;

        public FriendListListener(String authToken) {
            mAuthToken = authToken;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Warehouse.getInstance().handleSpiceException(spiceException, mAuthToken);
        }

        @Override
        public void onRequestSuccess(Friend.List friends) {
            storeFriends(friends);
        }

    }

    private class PostFriendListenerWrapper
            extends Warehouse.WrappedListener< Friendship > {

        public PostFriendListenerWrapper(RequestListener<Friendship> requestListener,
                                            String authToken) {
            super(requestListener, authToken);
        }

        @Override
        public void onRequestSuccess(Friendship friendship) {
            final Long user_id = Warehouse.getInstance().getCurrentUser().getId();
            Friend friend;
            Long permissionGroupId;
            // The friendship names both users, and whichever side is not the current user is the
            // friend to update, using that side's permission group id. For example, with the
            // current user as friend1, friend2's row and friend2_p_group_id are used.
            if (friendship.getFriend1_id().equals(user_id)) {
                friend = getFriend(friendship.getFriend2_id());
                permissionGroupId = friendship.getFriend2_p_group_id();
            } else {
                friend = getFriend(friendship.getFriend1_id());
                permissionGroupId = friendship.getFriend1_p_group_id();
            }
            // If the friend is not stored locally, or no group is set, nothing is changed; else the
            // new group is stored. Observers and the bus are still notified either way.
            if (friend!=null && permissionGroupId!=null) {
                friend.setFriendship_id(permissionGroupId);
                // The group object is looked up from the permission warehouse by the same id
                // before the row is saved.
                friend.setFriendship(Warehouse.getInstance().getPermissionWarehouse().getGroup(permissionGroupId).getGroup());
                friend.store();
            }
            setChanged();
            notifyObservers();
            BusProvider.getInstance().post(new Events.ReceivedFriendship(friendship));
            // The base class is called last, after the local row, the observers and the bus have
            // been updated.
            super.onRequestSuccess(friendship);
        }

    }

    public static class Events {


        public static class ReceivedFriendship
                extends ValuePassingEvent<Friendship> {

            public ReceivedFriendship(Friendship friendship) {
                super(friendship);
            }

        }

        public static class StoredFriends
                extends ValuePassingEvent<Friend.List> {

            public StoredFriends(Friend.List friends) {
                super(friends);
            }

        }

        public static class FetchedFriends
                extends ValuePassingEvent<Friend.List> {

            public FetchedFriends(Friend.List friends) {
                super(friends);
            }

        }

        public static class rename_this {

        }

    }

}
