// Stand-in for Google Play services analytics (com.google.android.gms.analytics.GoogleAnalytics),
// for this project's build here: the real library is not served by any reachable registry.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * One per application. Its trackers keep the hits they are sent instead of sending them.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /** The context only names the application here. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId names the tracker's xml configuration, which sets nothing a kept hit shows. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
