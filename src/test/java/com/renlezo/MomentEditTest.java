/*
 * Exercises the moment form, CreateMomentActivity, for new and edited moments, and deleting from
 * the moment screen, against the server through the api helper. A nested ContentProvider under the
 * test.gallery authority answers the form's image picker with a JPEG written into the app's cache
 * dir, so a picked photo goes through the upload like any other. Each test fills the form through
 * its views, dialogs and map, submits with the upload menu item, and then checks the timeline on
 * screen and the moment the server returns. Helpers open the form or a moment, tick items in
 * multiple choice dialogs and look up server moments by text.
 */
package com.renlezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlezo.model.Moment;
import com.renlezo.view.activity.CreateMomentActivity;
import com.renlezo.view.activity.MainActivity;
import com.renlezo.view.activity.MomentActivity;
import com.renlezo.warehouse.Warehouse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.GregorianCalendar;

public class MomentEditTest extends Host {

    /** Plays the gallery's part: serves the JPEGs in the app's cache dir. */
    public static class Gallery extends ContentProvider {
        /**
         * Used both to register the provider and in the content URI the picked result carries.
         */
        static final String AUTHORITY = "test.gallery";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            // Offset 0 and the file's length describe the whole file.
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only opening files is served; query, insert, delete and update do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void newMomentPostsLocationThenMomentAndTopsTimeline() throws Exception {
        // The form offers the years 2000 to 2020, so the moments here are older.
        String ann = signUp("ann"), bob = signUp("bob");
        befriend(ann, "Friends", "bob", bob, "Family", "ann");
        // Both moments lie before the year picked below, so the new moment sorts above them in the
        // timeline.
        moment(ann, "2018-05-01T09:00:00Z", "Hiking", "\"outdoors\"", false, 0, "Friends");
        moment(bob, "2019-05-01T09:00:00Z", "Picnic", "\"food\"", false, 0, "Family");
        MainActivity main = signIn("ann");
        waitForTimeline(main, "Picnic", "Hiking");
        CreateMomentActivity form = openForm(main, R.id.menu_action_new_moment);

        click(view(form, R.id.b_date));
        // The month argument counts from zero: 5 comes back as month 06 in the server's datetime
        // checked below.
        pickDate(2020, 5, 24);
        click(view(form, R.id.b_time));
        pickTime(18, 30);
        // The place: a tap opens the map, the user moves it under the marker, a tap sets it.
        GoogleMap map = ((SupportMapFragment) form.getSupportFragmentManager().findFragmentById(R.id.form_map)).getMap();
        map.clickMap(new LatLng(0, 0));
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(52.52, 13.405)));
        // This second tap sets the place; its coordinates are what the server later reports.
        map.clickMap(new LatLng(52.52, 13.405));

        this.<TextView>view(form, R.id.et_moment_text).setText("Sunset at the lake");
        MultiAutoCompleteTextView tags = view(form, R.id.mactv_add_tag);
        focus(form);
        tags.requestFocus();
        // "outd" matches exactly one existing tag, outdoors, from ann's earlier moment.
        tags.append("outd");
        waitFor("the tag suggestion", () -> tags.isPopupShowing() && tags.getAdapter().getCount() == 1);
        // Choosing the suggestion completes the token to "outdoors, ", so the next append forms
        // the second tag.
        assertTrue(shadowOf(app).getLatestListPopupWindow().performItemClick(0));
        tags.append("sunset");
        assertEquals("outdoors, sunset", tags.getText().toString());

        click(view(form, R.id.b_select_permission_groups));
        AlertDialog groups = (AlertDialog) dialog();
        choose(groups, "Friends");
        press(groups, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Friends", this.<TextView>view(form, R.id.b_select_permission_groups).getText().toString().trim());
        // The tap turns is_public on, as the server check below confirms.
        click(view(form, R.id.tb_is_public));

        byte[] photo = addPhoto(form);

        shadowOf(form).clickMenuItem(R.id.upload_moment);
        waitForTimeline(main, "Sunset at the lake", "Picnic", "Hiking");
        assertTrue(form.isFinishing());

        JsonObject moment = serverMoment(ann, "Sunset at the lake");
        // Only hours and minutes are picked, so the seconds are left out of the comparison.
        assertTrue(moment.toString(), moment.get("datetime").getAsString().startsWith("2020-06-24T18:30:"));
        assertEquals("[\"outdoors\",\"sunset\"]", moment.get("tags").toString());
        assertTrue(moment.get("is_public").getAsBoolean());
        assertEquals(1, moment.getAsJsonArray("permission_groups").size());
        assertEquals(group(ann, "Friends"), moment.getAsJsonArray("permission_groups").get(0).getAsJsonObject().get("id").getAsLong());
        JsonObject location = moment.getAsJsonObject("location");
        assertEquals(52.52, location.get("latitude").getAsDouble(), 1e-9);
        assertEquals(13.405, location.get("longitude").getAsDouble(), 1e-9);
        // A place picked on the map is sent with a number as its label, not a name.
        assertTrue(location.toString(), location.get("label").getAsString().matches("\\d+"));
        assertEquals(1, moment.getAsJsonArray("images").size());
        String url = moment.getAsJsonArray("images").get(0).getAsJsonObject().getAsJsonObject("file").get("url").getAsString();
        // The file behind the uploaded image's URL must give back exactly the bytes written to the
        // cache.
        assertArrayEquals(photo, server.call("GET", Uri.parse(url).getPath(), null, null).body);
    }

    @Test
    public void photoUploadedBeforeTurningThePhoneIsSent() throws Exception {
        String ann = signUp("ann");
        MainActivity main = signIn("ann");
        CreateMomentActivity first = openForm(main, R.id.menu_action_new_moment);
        addPhoto(first);
        // The photo added before the form is rebuilt must still be listed and then sent with the
        // moment.
        CreateMomentActivity form = (CreateMomentActivity) recreate();
        assertEquals(1, this.<ViewGroup>view(form, R.id.ll_image_container).getChildCount());

        GoogleMap map = ((SupportMapFragment) form.getSupportFragmentManager().findFragmentById(R.id.form_map)).getMap();
        // Two taps at the same point open the map and set the place without moving the camera.
        map.clickMap(new LatLng(0, 0));
        map.clickMap(new LatLng(0, 0));
        this.<TextView>view(form, R.id.et_moment_text).setText("Lake");
        shadowOf(form).clickMenuItem(R.id.upload_moment);
        waitFor("the form to close", form::isFinishing);
        assertEquals(1, serverMoment(ann, "Lake").getAsJsonArray("images").size());
    }

    @Test
    public void uploadWithoutPlaceSaysSoAndPostsNothing() throws Exception {
        String token = signUp("ann");
        MainActivity main = signIn("ann");
        CreateMomentActivity form = openForm(main, R.id.menu_action_new_moment);
        this.<TextView>view(form, R.id.et_moment_text).setText("Nowhere");

        shadowOf(form).clickMenuItem(R.id.upload_moment);
        // Without a place the form stays open and only shows this toast.
        waitFor("the toast", () -> "Moment missing location!".equals(toast()));
        assertFalse(form.isFinishing());
        // Neither a moment nor a location reached the server.
        assertEquals(0, api("GET", "/api/v1/moments", token, null).getAsJsonArray().size());
        assertEquals(0, api("GET", "/api/v1/locations", token, null).getAsJsonArray().size());
    }

    @Test
    public void editSendsChangedTextTagAndGroupsAndMomentScreenShowsThem() throws Exception {
        for (int i = 0; i < 26; i++) {
            signUp("filler" + i); // five ids each, so that the permission group ids pass 127
        }
        String[] tokens = seed();
        MainActivity main = signIn("ann");
        waitForTimeline(main, "Street festival", "Hiking", "Breakfast with ann");
        // Position 1 in ann's timeline is the Hiking moment.
        MomentActivity screen = openMoment(main, 1);
        long id = screen.getIntent().getLongExtra("key-moment-id", 0);
        CreateMomentActivity form = openForm(screen, R.id.menu_action_edit_moment);

        TextView text = view(form, R.id.et_moment_text);
        TextView tags = view(form, R.id.mactv_add_tag);
        assertEquals("Hiking", text.getText().toString());
        assertEquals("outdoors", tags.getText().toString());
        assertEquals("Friends", this.<TextView>view(form, R.id.b_select_permission_groups).getText().toString().trim());
        assertFalse(this.<ToggleButton>view(form, R.id.tb_is_public).isChecked());
        // GregorianCalendar counts months from zero, so 11 is the twelfth month; the date button
        // must show the seeded date in the local format.
        assertEquals(Formats.localDateFormat.format(new GregorianCalendar(2026, 11, 3, 9, 0).getTime()),
                this.<TextView>view(form, R.id.b_date).getText().toString());
        LatLng target = ((SupportMapFragment) form.getSupportFragmentManager().findFragmentById(R.id.form_map)).getMap().getCameraPosition().target;
        // The form's map opens centred on the moment's stored place.
        assertEquals(new LatLng(48.137, 11.575), target);

        text.setText("Hiking in the Alps");
        tags.setText("outdoors, alps");
        // Confirms that the filler sign-ups pushed the group ids past 127 before any ids are
        // compared.
        assertTrue(group(tokens[0], "Friends") > 127);
        click(view(form, R.id.b_select_permission_groups));
        AlertDialog groups = (AlertDialog) dialog();
        // Friends was ticked already, so this click removes it, and Family takes its place.
        assertTrue(choose(groups, "Friends"));
        choose(groups, "Family");
        press(groups, DialogInterface.BUTTON_POSITIVE);
        shadowOf(form).clickMenuItem(R.id.upload_moment);
        // Saving an edit returns to the moment screen, which must show the new text and both tags.
        waitFor("the moment screen to show the change", () -> front() == screen
                && texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("Hiking in the Alps", "outdoors", "alps")));

        JsonObject moment = serverMoment(tokens[0], "Hiking in the Alps");
        assertEquals(id, moment.get("id").getAsLong());
        assertEquals("[\"outdoors\",\"alps\"]", moment.get("tags").toString());
        assertTrue(moment.get("datetime").getAsString().startsWith("2026-12-03T09:00:"));
        assertEquals(group(tokens[0], "Family"), moment.getAsJsonArray("permission_groups").get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals(1, moment.getAsJsonArray("permission_groups").size());
        // With Friends dropped, bob's list of moments no longer holds the hike.
        assertFalse(api("GET", "/api/v1/moments", tokens[1], null).toString().contains("Hiking"));
    }

    @Test
    public void deleteAfterConfirmingRemovesMomentFromServerStoreAndTimeline() throws Exception {
        String[] tokens = seed();
        MainActivity main = signIn("ann");
        waitForTimeline(main, "Street festival", "Hiking", "Breakfast with ann");
        MomentActivity screen = openMoment(main, 1);
        long id = screen.getIntent().getLongExtra("key-moment-id", 0);

        shadowOf(screen).clickMenuItem(R.id.menu_action_delete_moment);
        waitFor("the confirmation", () -> dialog() != null);
        // Confirming deletes the moment; the screen finishes and the timeline drops the row.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForTimeline(main, "Street festival", "Breakfast with ann");
        assertTrue(screen.isFinishing());
        // The local store must no longer hold the moment either.
        assertNull(Warehouse.getInstance().getMomentWarehouse().getMoment(id));
        for (JsonElement moment : api("GET", "/api/v1/moments", tokens[0], null).getAsJsonArray()) {
            assertTrue(moment.getAsJsonObject().get("id").getAsLong() != id);
        }
    }

    /**
     * Clicks the menu item and waits until a CreateMomentActivity is in front; serves the new and
     * the edit case alike.
     */
    private CreateMomentActivity openForm(Activity from, int menuItem) {
        shadowOf(from).clickMenuItem(menuItem);
        waitFor("the moment form", () -> front() instanceof CreateMomentActivity);
        return (CreateMomentActivity) front();
    }

    /** The window in front has the focus, as on a phone (the suggestions drop down only then). */
    private void focus(Activity activity) {
        // Only the controller of the given activity in stack gets the focus change.
        for (org.robolectric.android.controller.ActivityController<? extends Activity> controller : stack) {
            if (controller.get() == activity) {
                controller.windowFocusChanged(true);
            }
        }
    }

    /**
     * Taps the timeline row at the position and returns the MomentActivity once it is in front.
     */
    private MomentActivity openMoment(MainActivity main, int position) {
        ListView list = view(main, R.id.lv_timeline);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor("the moment screen", () -> front() instanceof MomentActivity);
        return (MomentActivity) front();
    }

    /** Ticks the item of that name in the multiple choice dialog; says whether it was ticked before. */
    private static boolean choose(AlertDialog dialog, String name) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i).toString())) {
                // Read before the click, because the click toggles the item.
                boolean ticked = list.isItemChecked(i);
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return ticked;
            }
        }
        throw new AssertionError("no item " + name);
    }

    /** Picks a photo from the gallery as the user would and waits for its upload; returns its bytes. */
    private byte[] addPhoto(CreateMomentActivity form) throws Exception {
        byte[] photo = jpeg();
        click(view(form, R.id.ib_add_media));
        // The form must start a chooser wrapping an ACTION_GET_CONTENT intent for a result; the
        // test answers it as a gallery would.
        ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The result points at lake.jpg under the Gallery authority, so reading it goes through
        // openAssetFile.
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + Gallery.AUTHORITY + "/lake.jpg")));
        // The first child of the image container is the new photo's row; its progress view is
        // visible while the upload runs and gone when it is done.
        View progress = this.<ViewGroup>view(form, R.id.ll_image_container).getChildAt(0).findViewById(R.id.progress_uploading_image);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor("the upload", () -> progress.getVisibility() == View.GONE);
        return photo;
    }

    /** Writes a small JPEG into the app's cache dir, where the gallery stand-in serves it. */
    private byte[] jpeg() throws Exception {
        // Registers Gallery under its authority so that content URIs with it resolve to this
        // provider.
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        // A 16 by 8 bitmap filled with one colour and compressed as JPEG at quality 90 keeps the
        // file small.
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc6633);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        try (FileOutputStream file = new FileOutputStream(new File(app.getCacheDir(), "lake.jpg"))) {
            file.write(out.toByteArray());
        }
        // Returns the same bytes written to the file, to compare with the server's copy.
        return out.toByteArray();
    }

    private JsonObject serverMoment(String token, String text) {
        // Returns the first moment in the token user's list whose text equals the given text, and
        // fails if none does.
        for (JsonElement moment : api("GET", "/api/v1/moments", token, null).getAsJsonArray()) {
            if (text.equals(moment.getAsJsonObject().get("text").getAsString())) {
                return moment.getAsJsonObject();
            }
        }
        throw new AssertionError("the server has no moment " + text);
    }
}
