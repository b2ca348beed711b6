// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), for this project's build here:
// the real library is not served by any reachable registry.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * A Fabric kit whose reports go to the Android log under the tag "Crashlytics" instead of a crash
 * reporting service. Keys set with setString/setLong are logged when they are set.
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception", throwable);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, "key " + key + " = " + value);
    }

    public static void setLong(String key, long value) {
        Log.i(TAG, "key " + key + " = " + value);
    }
}
