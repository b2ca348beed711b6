/*
 * Drives the map tab of MainActivity in Robolectric after seeding users, friendships and dated
 * moments near Munich and in Paris through the api helper. Each test signs in, waits until the
 * timeline shows four moments, opens the map and moves the camera. It then compares the markers'
 * titles and icon names with an expected sorted list. The tests cover which moments appear for a
 * camera position, the filter dialog and its reset, tapping a marker and its info window with the
 * photo, and returning from a moment screen to the map centred on that moment.
 */
package com.renlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renlezo.model.Moment;
import com.renlezo.view.activity.MainActivity;
import com.renlezo.view.activity.MomentActivity;
import com.renlezo.view.fragment.MomentMapFragment;

import org.junit.Test;

import java.text.DateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

public class MapTest extends Host {

    /**
     * MUNICH is also the exact position of bob's breakfast, which the last test expects the camera
     * to end on.
     */
    static final LatLng MUNICH = new LatLng(48.137, 11.575);
    static final LatLng PARIS = new LatLng(48.857, 2.352);

    /**
     * Like seed(), but near Munich and in the last days (the map's first filter keeps a month
     * around today): ann and bob are friends, bob shares a breakfast with a photo with his Family
     * and an office party with his Work, ann shares a hike, bob posts a public street festival,
     * and the stranger carl a public moment in Paris. Returns the tokens of ann, bob and carl.
     */
    String[] world() throws Exception {
        String ann = signUp("ann"), bob = signUp("bob"), carl = signUp("carl");
        befriend(ann, "Friends", "bob", bob, "Family", "ann");
        // Only this moment carries an image id; every other call passes 0, which momentAt turns
        // into an empty images array.
        momentAt(bob, MUNICH, 4, "Breakfast", "\"food\",\"morning\"", false, upload(bob), "Family");
        momentAt(bob, new LatLng(48.139, 11.560), 3, "Office party", "\"work\"", false, 0, "Work");
        momentAt(ann, new LatLng(48.145, 11.590), 2, "Hiking", "\"outdoors\"", false, 0, "Friends");
        // Public moments here pass no groups, so their permission_groups array is sent empty.
        momentAt(bob, new LatLng(48.130, 11.570), 1, "Street festival", "\"music\"", true, 0);
        momentAt(carl, PARIS, 1, "Louvre", "\"art\"", true, 0);
        return new String[] {ann, bob, carl};
    }

    @Test
    public void mapShowsStoredAndPublicMomentsInBoundsAndAsksAgainWhenMoved() throws Exception {
        String[] tokens = world();
        MainActivity main = signInAndSync("ann");
        // Not stored by the app: only GET /api/v1/public can bring it.
        momentAt(tokens[2], new LatLng(48.858, 2.340), 0, "Seine walk", "\"river\"", true, 0);

        GoogleMap map = openMap(main);
        map.moveCamera(CameraUpdateFactory.newLatLng(MUNICH));
        // Public moments show map_icon_public and the others map_icon; the office party never
        // appears in these lists, and the Paris moments appear only after the camera moves there.
        waitForMarkers(map, "BREAKFAST=map_icon", "HIKING=map_icon", "STREET FESTIVAL=map_icon_public");

        map.moveCamera(CameraUpdateFactory.newLatLng(PARIS));
        // The Munich markers stay after the move while the Paris ones are added, including the
        // Seine walk, which only the public request brings; the list is sorted by title, not by
        // place.
        waitForMarkers(map, "BREAKFAST=map_icon", "HIKING=map_icon", "LOUVRE=map_icon_public",
                "SEINE WALK=map_icon_public", "STREET FESTIVAL=map_icon_public");
    }

    @Test
    public void mapFilterLimitsMarkersAndResetShowsAll() throws Exception {
        world();
        MainActivity main = signInAndSync("ann");
        GoogleMap map = openMap(main);
        map.moveCamera(CameraUpdateFactory.newLatLng(MUNICH));
        waitForMarkers(map, "BREAKFAST=map_icon", "HIKING=map_icon", "STREET FESTIVAL=map_icon_public");

        // Opens the filter form from the options menu; the wait below then polls until a dialog is
        // showing.
        shadowOf(main).clickMenuItem(R.id.menu_action_map_filter);
        waitFor("the filter form", () -> dialog() != null);
        android.app.AlertDialog form = (android.app.AlertDialog) dialog();
        ((TextView) form.findViewById(R.id.et_tags)).setText("food");
        press(form, DialogInterface.BUTTON_POSITIVE);
        // With the tag food, only the breakfast, tagged food and morning, is left.
        waitForMarkers(map, "BREAKFAST=map_icon");

        shadowOf(main).clickMenuItem(R.id.menu_action_map_filter);
        // The second wait needs a dialog other than the first form, otherwise the old one would
        // end the wait at once.
        waitFor("the filter form", () -> dialog() != null && dialog() != form);
        android.app.AlertDialog again = (android.app.AlertDialog) dialog();
        ((android.widget.ToggleButton) again.findViewById(R.id.toggle_mine)).setChecked(false);
        // The neutral button resets the filter; the expected list afterwards equals the unfiltered
        // one.
        press(again, DialogInterface.BUTTON_NEUTRAL);
        waitForMarkers(map, "BREAKFAST=map_icon", "HIKING=map_icon", "STREET FESTIVAL=map_icon_public");
    }

    @Test
    public void tappingMarkerCentresNearItAndShowsInfoWindowThatOpensMoment() throws Exception {
        world();
        MainActivity main = signInAndSync("ann");
        GoogleMap map = openMap(main);
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(48.14, 11.60)));
        waitForMarkers(map, "BREAKFAST=map_icon", "HIKING=map_icon", "STREET FESTIVAL=map_icon_public");

        // The full title is used here, because marker() compares the raw title and not the
        // shortened form markers() builds.
        Marker marker = marker(map, "CAFE BREAKFAST");
        map.clickMarker(marker);
        // Both points are turned into screen pixels, so the offset between the camera target and
        // the marker can be compared with the map_dx and map_dy dimensions, with a tolerance of
        // one pixel.
        Point at = map.getProjection().toScreenLocation(marker.getPosition());
        Point centre = map.getProjection().toScreenLocation(map.getCameraPosition().target);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.map_dx), centre.x - at.x, 1);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.map_dy), centre.y - at.y, 1);

        assertTrue(marker.isInfoWindowShown());
        Moment moment = momentOf(main, "Breakfast");
        List<String> texts = texts(map.getInfoWindowView());
        // The info window's texts in view order: the moment's datetime in the device's default
        // date-time format, its text, then each tag.
        assertEquals(Arrays.asList(DateFormat.getDateTimeInstance().format(moment.getDatetime()), "Breakfast",
                "food", "morning"), texts);
        // The photo comes from the server; the window is shown again when it has loaded. Picasso
        // hands out loaded images in batches, 200 ms after the first; the clock has to move on.
        waitFor("the photo", () -> {
            // Each poll moves the main looper's clock on by 250 ms, past the 200 ms batch delay,
            // before the views are read again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Drawable avatar = ((ImageView) map.getInfoWindowView().findViewById(R.id.iv_avatar)).getDrawable();
            Drawable photo = ((ImageView) map.getInfoWindowView().findViewById(R.id.iv_image)).getDrawable();
            // The photo must be a BitmapDrawable whose top-left pixel has exactly the expected
            // ARGB value, so a placeholder drawable does not end the wait.
            return avatar != null && photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap().getPixel(0, 0) == 0xff3366cc;
        });

        map.clickInfoWindow(marker);
        waitFor("the moment screen", () -> front() instanceof MomentActivity);
        // The moment screen must receive the breakfast's id as the key-moment-id extra; 0 is only
        // the default for a missing extra.
        assertEquals(moment.getId().longValue(), front().getIntent().getLongExtra("key-moment-id", 0));
        waitFor("the moment's text", () -> texts(front().getWindow().getDecorView()).contains("Breakfast"));
    }

    @Test
    public void tappingMapImageOfMomentReturnsToMapCentredOnIt() throws Exception {
        world();
        MainActivity main = signInAndSync("ann");
        Moment moment = momentOf(main, "Breakfast");
        ListView list = view(main, R.id.lv_timeline);
        int position = timeline(main).indexOf("Breakfast");
        // Clicks the row's adapter view, passing the position as both position and id, as a tap on
        // that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor("the moment screen", () -> front() instanceof MomentActivity);
        Activity screen = front();
        Intent started = screen.getIntent();

        // The map image must exist and be shown before it is clicked.
        waitFor("the map image", () -> view(screen, R.id.map_image) != null && view(screen, R.id.map_image).isShown());
        click(view(screen, R.id.map_image));
        waitFor("the main screen", () -> front() == main);
        // Android hands the finished screen's result to the activity that asked for it.
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Navigation index 1 is the map tab, the same index openMap selects.
        assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
        // Moves the main looper on by a second so that work queued after the result, such as the
        // camera move, can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        GoogleMap map = map(main);
        waitFor("the map centred on the moment", () -> map.getCameraPosition().target.equals(MUNICH)
                && map.getCameraPosition().zoom == 16);
        waitFor("its marker", () -> markers(map).contains("BREAKFAST=map_icon"));
    }

    /**
     * Signs in and waits until the timeline holds four moments; on timeout the error message adds
     * the rows actually shown.
     */
    MainActivity signInAndSync(String handle) {
        MainActivity main = signIn(handle);
        try {
            waitFor("the timeline", () -> timeline(main).size() == 4);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", shows " + timeline(main));
        }
        return main;
    }

    /**
     * Returns the first timeline row whose moment text equals the given text exactly, and fails
     * the test if no row matches.
     */
    Moment momentOf(MainActivity main, String text) {
        ListView list = view(main, R.id.lv_timeline);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Moment) list.getAdapter().getItem(i)).getText().equals(text)) {
                return (Moment) list.getAdapter().getItem(i);
            }
        }
        throw new AssertionError("no moment " + text);
    }

    /** Selects the map tab. */
    GoogleMap openMap(MainActivity main) {
        main.getActionBar().setSelectedNavigationItem(1);
        // Idling runs the tab switch, so the map fragment exists before map() looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return map(main);
    }

    /**
     * Searches the support fragments for the MomentMapFragment and returns the GoogleMap of the
     * SupportMapFragment it holds as map_fragment; fails if the map tab has not been created yet.
     */
    GoogleMap map(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MomentMapFragment) {
                return ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map_fragment)).getMap();
            }
        }
        throw new AssertionError("no map");
    }

    /** The markers' titles (the places' labels) without "CAFE ", with the names of their icons, sorted. */
    List<String> markers(GoogleMap map) {
        List<String> out = new java.util.ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // Titles arrive upper-cased, so the label momentAt builds as "Cafe " plus the text is
            // stripped as "CAFE "; the icon is named by its resource entry name, such as map_icon.
            out.add(marker.getTitle().replace("CAFE ", "") + "="
                    + app.getResources().getResourceEntryName(marker.getIcon().getResourceId()));
        }
        // Sorting makes the comparison independent of the order in which markers were added.
        java.util.Collections.sort(out);
        return out;
    }

    /**
     * Returns the first marker whose raw title equals the given title exactly.
     */
    Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** Waits for these markers, each once; a moment's marker must not come twice later either. */
    void waitForMarkers(GoogleMap map, String... expected) throws InterruptedException {
        try {
            // List equality also fails on duplicates, so a marker added twice keeps the wait
            // going.
            waitFor("markers " + Arrays.toString(expected), () -> Arrays.asList(expected).equals(markers(map)));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", shows " + markers(map));
        }
        // After a match, 300 ms of real time plus idling lets late responses arrive, and the
        // repeated check then catches markers a second request added twice.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(expected), markers(map));
    }

    /** Posts a moment of some days ago at a new place there; groups are names of the author's groups. */
    long momentAt(String token, LatLng position, int daysAgo, String text, String tags, boolean isPublic,
                  long imageId, String... groups) {
        // The location's label is "Cafe " plus the moment's text, which is how the markers are
        // told apart later.
        long location = api("POST", "/api/v1/locations", token, "{\"location\":{\"label\":\"Cafe " + text
                + "\",\"latitude\":" + position.latitude + ",\"longitude\":" + position.longitude
                + ",\"street\":\"Main street 1\",\"city\":\"Town\",\"state\":\"State\"}}")
                .getAsJsonObject().get("id").getAsLong();
        StringBuilder ids = new StringBuilder();
        for (String group : groups) {
            // Joins the group ids with commas, e.g. groups Family and Work with ids 12 and 15 give
            // "12,15"; no groups give an empty array.
            ids.append(ids.length() == 0 ? "" : ",").append(group(token, group));
        }
        // Whole seconds in ISO-8601 UTC form ending in Z, e.g. daysAgo 4 gives the current instant
        // minus four days.
        String datetime = Instant.now().minus(daysAgo, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
        // Tags are inserted raw, so callers pass already quoted JSON strings; an imageId of 0 or
        // less yields an empty images array.
        return api("POST", "/api/v1/moments", token, "{\"moment\":{\"datetime\":\"" + datetime + "\",\"text\":\""
                + text + "\",\"location_id\":" + location + ",\"tags\":[" + tags + "],\"is_public\":" + isPublic
                + ",\"images\":[" + (imageId > 0 ? imageId : "") + "],\"permission_groups\":[" + ids + "]}}")
                .getAsJsonObject().get("id").getAsLong();
    }
}
