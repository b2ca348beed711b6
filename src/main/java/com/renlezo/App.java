/*
 * Sets up the process-wide pieces the rest of the app reads: a static context, configuration
 * strings and analytics trackers. The app's context is stored in a static field during onCreate,
 * and both gC and getContext read it, so neither works before onCreate has run. Formats' static
 * fields also read it when that class loads. Startup then starts crash reporting, starts the
 * Warehouse's SpiceManager, opens the writable database and checks GCM registration, in that
 * order.
 */
package com.renlezo;

import android.app.Application;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.renlezo.warehouse.Warehouse;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class App extends Application {
    /**
     * Filled only by getTracker, which is synchronized, so each TrackerName gets at most one
     * Tracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private static Context mContext;

    public App() {
        boolean doTrace = false;
        if (doTrace) {
            // When enabled, the trace file name carries the current millis and the buffer is
            // 200*1024*1024 = 209,715,200 bytes; the handler stops tracing after 1000*120 ms = 120
            // seconds.
            Debug.startMethodTracing("RenleZo_" + System.currentTimeMillis(), 200*1024*1024);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Debug.stopMethodTracing();
                }
            }, 1000L * 120);
        }
    }

    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
    }

    public enum C {
        ACCOUNT_TYPE,
        AUTH_TOKEN_TYPE,
        CONTENT_AUTHORITY,
        ROOT_API_URL,
        ABSOLUTE_BASE_APP_URL,
        PROFILE_PLACEHOLDER_IMAGE_URL,
        INVITATION_URL_TEMPLATE,
    }

    /**
     * Each key is read from a string resource through the static context, so before onCreate
     * getContext() is null and getString throws NullPointerException. Every current key has a
     * case; a key added without one returns null.
     */
    public static String gC(C key) {
        String value = null;
        switch (key) {
            case ACCOUNT_TYPE:
                value = getContext().getString(R.string.global_account_type);
                break;
            case AUTH_TOKEN_TYPE:
                value = getContext().getString(R.string.global_auth_token_type);
                break;
            case CONTENT_AUTHORITY:
                value = getContext().getString(R.string.global_content_authority);
                break;
            case ROOT_API_URL:
                value = getContext().getString(R.string.global_root_api_url);
                break;
            case ABSOLUTE_BASE_APP_URL:
                value = getContext().getString(R.string.global_absolute_base_app_url);
                break;
            case PROFILE_PLACEHOLDER_IMAGE_URL:
                // The two strings are joined with no separator, so either the base must end in a
                // slash or the placeholder path must start with one.
                value = getContext().getString(R.string.global_absolute_base_app_url) + getContext().getString(R.string.global_placeholder_profile_image_url);
                break;
            case INVITATION_URL_TEMPLATE:
                value = getContext().getString(R.string.global_invitation_url_template);
                break;
        }
        return value;
    }

    /**
     * Null until onCreate assigns it.
     */
    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the steps below so any code they reach through getContext gets a
        // non-null context.
        mContext = this;

        Fabric.with(this, new Crashlytics());

        // Initialize the SpiceManager on application create
        Warehouse.getInstance().getSpiceManager().start(this);

        // Open the database, otherwise it is lazily opened
        Warehouse.getInstance().getDatabaseHelper().getWritableDatabase();

        //
        // Check Google Cloud Messaging Registration
        //
        Warehouse.getInstance().checkGCMRegistration();
    }

    /**
     * Builds a tracker lazily on first request for a key. Every key uses the same XML
     * configuration, so the key only separates cache entries.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(R.xml.analytics_tracker);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
