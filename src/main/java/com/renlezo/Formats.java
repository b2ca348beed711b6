/*
 * Shared formatting helpers. The server format is fixed to US locale and UTC. The two local
 * formats follow the device's settings and are built when the class first loads, from
 * App.getContext(), so Formats must not be touched before App.onCreate.
 */
package com.renlezo;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class Formats {
    public static final SimpleDateFormat serverDateFormat    = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    static {
        // The literal Z says UTC, so the server's times are written and read in UTC.
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    public static final java.text.DateFormat localDateFormat = android.text.format.DateFormat.getMediumDateFormat(App.getContext());
    public static final java.text.DateFormat localTimeFormat = android.text.format.DateFormat.getTimeFormat(App.getContext());

    /**
     * Uses Double's string form, e.g. 48.85 and 2.35 give "[48.85,2.35]"; a null argument prints
     * as "null".
     */
    public static String getBoundaryCorner(Double latitude, Double longitude) {
        return String.format(Locale.US, "[%s,%s]", latitude, longitude);
    }
}
