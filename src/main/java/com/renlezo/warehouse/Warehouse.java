/*
 * Central access point shared by the per-area warehouses. One process-wide instance holds the
 * SpiceManager used for network requests, the DatabaseHelper, and lazily created permission, tag,
 * friend, conversation, location, moment, auth and conversation-user warehouses. Sub-warehouses
 * reach it through getInstance to run requests and query the database. They route request failures
 * back to handleSpiceException, which revokes the sending token on a 403 and logs anything else.
 * sync fans out to each area's sync once a token exists. uploadImage and WrappedListener let
 * callers run a request and still get that shared failure handling.
 */
package com.renlezo.warehouse;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.support.ConnectionSource;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renlezo.App;
import com.renlezo.generic.FinalWrapper;
import com.renlezo.model.Image;
import com.renlezo.model.User;
import com.renlezo.model.tools.DatabaseHelper;
import com.renlezo.network.RenleZoSpiceService;
import com.renlezo.network.requests.ImageUploadRequest;

import java.sql.SQLException;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

import retrofit.RetrofitError;

@EBean
public class Warehouse {


    public static final String ID_PULL = "id.pull";
    public static final String ID_SYNC = "id.sync";
    public static final String ID_STORE = "id.store";
    public static final String ID_PUBLIC = "id.public";
    private static Warehouse warehouseInstance;

    private FinalWrapper<SpiceManager> mSpiceManagerFinalWrapper;
    private FinalWrapper<DatabaseHelper> mDatabaseHelper;
    private MomentWarehouse mMomentWarehouse;
    private ConversationWarehouse mConversationWarehouse;
    private PermissionWarehouse mPermissionWarehouse;
    private TagWarehouse mTagWarehouse;
    private FriendWarehouse mFriendWarehouse;
    private LocationWarehouse mLocationWarehouse;
    private AuthWarehouse mAuthWarehouse;
    private ConversationUserWarehouse mConversationUserWarehouse;

    /**
     * Synchronized so that two threads cannot both see null and each create an instance.
     */
    public static synchronized Warehouse getInstance() {
        if (warehouseInstance == null) {
            warehouseInstance = new Warehouse();
        }
        return warehouseInstance;
    }

    public SpiceManager getSpiceManager() {
        // Double-checked locking: the field is read once into a local, so the null check and the
        // returned value use the same reference. The second check under the lock makes racing
        // threads create only one SpiceManager.
        FinalWrapper<SpiceManager> wrapper = mSpiceManagerFinalWrapper;
        if (wrapper == null) {
            synchronized (this) {
                if (mSpiceManagerFinalWrapper == null) {
                    mSpiceManagerFinalWrapper = new FinalWrapper<>(new SpiceManager(RenleZoSpiceService.class));
                }
                wrapper = mSpiceManagerFinalWrapper;
            }
        }
        return wrapper.value;
    }

    protected void handleSpiceException(SpiceException e, String authToken) {
        // Only a RetrofitError with an HTTP response can be read as an auth failure. A
        // RetrofitError without a response, such as a network failure, falls through to logging.
        if (e.getCause() instanceof RetrofitError) {
            RetrofitError retrofitError = (RetrofitError) e.getCause();
            if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 403) {
                // Revokes the token that the failed request sent, which is not necessarily the
                // current one.
                getAuthWarehouse().revokeToken(authToken);
            } else {
                retrofitError.printStackTrace();
                Crashlytics.logException(retrofitError);
            }

        } else {
            // Any other cause is logged twice: once as a message and once as an exception.
            e.printStackTrace();
            Crashlytics.log(e.getMessage());
            Crashlytics.logException(e);
        }
    }

    public DatabaseHelper getDatabaseHelper() {
        // Same double-checked pattern as getSpiceManager. The helper comes from OpenHelperManager
        // with the application context, so it is not tied to any Activity.
        FinalWrapper<DatabaseHelper> wrapper = mDatabaseHelper;
        if (wrapper == null) {
            synchronized (this) {
                if (mDatabaseHelper == null) {
                    mDatabaseHelper = new FinalWrapper<>(OpenHelperManager.getHelper(App.getContext(), DatabaseHelper.class));
                }
                wrapper = mDatabaseHelper;
            }
        }
        return wrapper.value;
    }

    public MomentWarehouse getMomentWarehouse() {
        // Sub-warehouses are created on first use, without locking, through their generated
        // getInstance_ with the application context. AuthWarehouse alone is built with new.
        if (mMomentWarehouse == null) {
            mMomentWarehouse = MomentWarehouse_.getInstance_(App.getContext());
        }
        return mMomentWarehouse;
    }

    public ConversationWarehouse getConversationWarehouse() {
        if (mConversationWarehouse == null) {
            mConversationWarehouse = ConversationWarehouse_.getInstance_(App.getContext());
        }
        return mConversationWarehouse;
    }

    public ConversationUserWarehouse getConversationUserWarehouse() {
        if (mConversationUserWarehouse == null) {
            mConversationUserWarehouse = ConversationUserWarehouse_.getInstance_(App.getContext());
        }
        return mConversationUserWarehouse;
    }

    public PermissionWarehouse getPermissionWarehouse() {
        if (mPermissionWarehouse == null) {
            mPermissionWarehouse = PermissionWarehouse_.getInstance_(App.getContext());
        }
        return mPermissionWarehouse;
    }

    public TagWarehouse getTagWarehouse() {
        if (mTagWarehouse == null) {
            mTagWarehouse = TagWarehouse_.getInstance_(App.getContext());
        }
        return mTagWarehouse;
    }

    public FriendWarehouse getFriendWarehouse() {
        if (mFriendWarehouse == null) {
            mFriendWarehouse = FriendWarehouse_.getInstance_(App.getContext());
        }
        return mFriendWarehouse;
    }

    public LocationWarehouse getLocationWarehouse() {
        if (mLocationWarehouse == null) {
            mLocationWarehouse = LocationWarehouse_.getInstance_(App.getContext());
        }
        return mLocationWarehouse;
    }

    public AuthWarehouse getAuthWarehouse() {
        if (mAuthWarehouse == null) {
            mAuthWarehouse = new AuthWarehouse();
        }
        return mAuthWarehouse;
    }

    public void upgradeDatabase() {
        SQLiteDatabase sqLiteDatabase = getDatabaseHelper().getWritableDatabase();
        ConnectionSource cs = getDatabaseHelper().getConnectionSource();
        // Calls the helper's upgrade step directly rather than waiting for SQLiteOpenHelper's
        // version check. Passing 0 and 0 as versions means the result depends entirely on what
        // DatabaseHelper.onUpgrade does with them.
        getDatabaseHelper().onUpgrade(sqLiteDatabase, cs, 0, 0);
    }


    @Background(id = Warehouse.ID_SYNC)
    public void sync() {
        // Nothing is synced until a token exists. The token is then fetched a second time for the
        // call.
        if (getAuthWarehouse().getAuthToken() != null) {
            sync(getAuthWarehouse().getAuthToken());
        }
    }

    @Background(id = Warehouse.ID_SYNC)
    public void sync(String authToken) {
        // Permission and tag sync are themselves background methods, so these calls start work in
        // this order without waiting for each to finish.
        getPermissionWarehouse().sync();
        getTagWarehouse().sync();
        getFriendWarehouse().sync();
        getConversationWarehouse().sync();
        getLocationWarehouse().sync();
        getMomentWarehouse().sync();
    }

    public User getUser(Number userId) {
        // Same Long-only precondition on userId as PermissionWarehouse.getGroup.
        return Warehouse.getInstance().getDatabaseHelper().getUserRuntimeExceptionDao().queryForId((Long) userId);
    }

    public User getUser(String handle) {
        User user = null;
        try {
            // The handle goes into LIKE unescaped, so % and _ in it act as wildcards and the first
            // match wins. null is returned when nothing matches or the query throws.
            user = Warehouse.getInstance().getDatabaseHelper().getUserRuntimeExceptionDao().queryBuilder().where().like("handle", handle).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    public boolean checkAuthentication(Activity activity) {
        return getAuthWarehouse().checkAuthentication(activity);
    }

    public User getCurrentUser() {
        return getAuthWarehouse().getCurrentUser();
    }

    public void uploadImage(Uri uri, RequestListener<Image> callback) {
        String authToken = getAuthWarehouse().getAuthToken();
        // The wrapper sends a failure through handleSpiceException with the token used here before
        // the caller's callback sees it.
        getSpiceManager().execute(new ImageUploadRequest(authToken, uri), new WrappedListener<>(callback, authToken));
    }

    public void checkGCMRegistration() {
        getAuthWarehouse().checkGCMRegistration();
    }

    /**
     * Success passes straight through to the callback. A failure first gets the shared 403
     * revocation or logging, then still reaches the wrapped callback, so the caller learns of it
     * either way.
     */
    public static class WrappedListener<T> implements RequestListener<T> {

        private RequestListener<T> mCallback;
        private String mAuthToken;

        public WrappedListener(RequestListener<T> callback, String authToken) {
            mCallback = callback;
            mAuthToken = authToken;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Warehouse.getInstance().handleSpiceException(e, mAuthToken);
            mCallback.onRequestFailure(e);
        }

        @Override
        public void onRequestSuccess(T t) {
            mCallback.onRequestSuccess(t);
        }
    }
}
