/*
 * Resolves a URL against the base app URL from App.gC using java.net.URL rules. A path starting
 * with a slash replaces the base's whole path, one without replaces only its last segment, and an
 * absolute URL ignores the base.
 */
package com.renlezo;

import com.crashlytics.android.Crashlytics;

import java.net.MalformedURLException;
import java.net.URL;

public class Utility {
    private Utility() {}

    /**
     * Converts a string URL (which may be relative, e.g. '/path/to/resource') to an absolute
     * URL.
     */
    public static String convertToAbsoluteUrl(String urlString) {
        // Read on every call through gC, so it requires App.onCreate to have run.
        final String ROOT_APP_URL = App.gC(App.C.ABSOLUTE_BASE_APP_URL);

        String resolved = null;

        try {
            URL root = new URL(ROOT_APP_URL);
            URL absolute = new URL(root, urlString);
            resolved = absolute.toString();
        } catch (MalformedURLException e) {
            // If the base or the input is malformed, the input is logged with the exception and
            // the method returns null.
            Crashlytics.setString("RELATIVE-URL", urlString);
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return resolved;
    }
}
