package com.renlezo;

import android.app.Activity;

import org.junit.Test;

/**
 * The app's start under Robolectric (README): launches it as a phone would against the
 * replacement server, prints the title and the texts of the screen in front and saves its
 * screenshot as target/start.png.
 */
public class AppStart extends Host {
    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + screenshot(activity, "start").getAbsolutePath());
    }
}
