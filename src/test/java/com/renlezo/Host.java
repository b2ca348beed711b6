package com.renlezo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.renlezo.authentication.AuthenticatorActivity;
import com.renlezo.authentication.RenleZoAuthenticator;
import com.renlezo.model.Moment;
import com.renlezo.view.activity.MainActivity;
import com.renlezo.warehouse.Warehouse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/**
 * Plays the phone's part around the app under Robolectric: it runs the replacement server, starts
 * the launcher activity, calls the app's own authenticator where AccountManager would, starts the
 * activities that the app asks for, and waits for the results that background threads post.
 * The tests and the start (AppStart) share it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPackageMonitor.class)
public abstract class Host {
    protected ReplacementServer server;
    protected Application app;
    protected final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ReplacementServer();
        server.start(android.net.Uri.parse(app.getString(R.string.global_root_api_url)).getPort());
    }

    @After
    public void stopHost() throws Exception {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        server.stop();
        // The app keeps its Warehouse in a static field, made once per process on a phone; each
        // test is a new process here.
        Warehouse.getInstance().getSpiceManager().shouldStop();
        OpenHelperManager.releaseHelper();
        Field instance = Warehouse.class.getDeclaredField("warehouseInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Launches the app as the launcher would and plays the account manager's part. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        authenticate();
        return front();
    }

    /** Where the app found no account or token, calls the authenticator and starts its intent. */
    public void authenticate() {
        AccountManager am = AccountManager.get(app);
        Account[] accounts = am.getAccountsByType(App.gC(App.C.ACCOUNT_TYPE));
        RenleZoAuthenticator authenticator = new RenleZoAuthenticator(app);
        Bundle answer = null;
        try {
            if (accounts.length == 0) {
                answer = authenticator.addAccount(null, App.gC(App.C.ACCOUNT_TYPE),
                        App.gC(App.C.AUTH_TOKEN_TYPE), null, null);
            } else if (am.peekAuthToken(accounts[0], App.gC(App.C.AUTH_TOKEN_TYPE)) == null) {
                answer = authenticator.getAuthToken(null, accounts[0], App.gC(App.C.AUTH_TOKEN_TYPE), null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent intent = answer == null ? null : (Intent) answer.getParcelable(AccountManager.KEY_INTENT);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            start(intent);
        }
    }

    /** Starts an activity of the app for the intent and keeps it on the stack. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts what the app asked to start, and drops what it finished. */
    public void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                stack.remove(i).pause().stop().destroy();
            }
        }
    }

    /** The activity in front. */
    public Activity front() {
        follow();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Makes the screen in front anew from its saved state, as turning the phone does. */
    public Activity recreate() {
        stack.get(stack.size() - 1).recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return front();
    }

    /** Runs the main looper and follows started activities until the condition holds (60 s at most). */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs up a user through the server's API and returns its token. */
    public String signUp(String handle) {
        ReplacementServer.Reply reply = server.call("POST", "/api/v1/users", null,
                "{\"email\":\"" + handle + "@example.com\",\"password\":\"secret1\",\"password_confirmation\":\"secret1\","
                        + "\"handle\":\"" + handle + "\",\"fullname\":\"" + handle + " Doe\",\"birthdate\":\"1990-01-02\",\"terms\":true}");
        return JsonParser.parseString(reply.text()).getAsJsonObject().get("authentication_token").getAsString();
    }

    /** Calls the server's API as a client would; fails on a refusal. */
    public JsonElement api(String method, String path, String token, String json) {
        ReplacementServer.Reply reply = server.call(method, path, token, json);
        assertTrue(method + " " + path + ": " + reply.status + " " + reply.text(), reply.status < 300);
        return reply.body.length == 0 ? null : JsonParser.parseString(reply.text());
    }

    /** The id of the user's permission group of that name. */
    public long group(String token, String name) {
        for (JsonElement group : api("GET", "/api/v1/permission_group", token, null).getAsJsonArray()) {
            if (group.getAsJsonObject().get("group").getAsString().equals(name)) {
                return group.getAsJsonObject().get("id").getAsLong();
            }
        }
        throw new AssertionError("no group " + name);
    }

    /** Makes friends of the two: the first asks, the second accepts, each puts the other in a group. */
    public void befriend(String token, String group, String otherHandle, String otherToken, String otherGroup, String handle) {
        api("POST", "/api/v1/friends", token, "{\"friend\":{\"handle\":\"" + otherHandle
                + "\",\"permission_group_id\":" + group(token, group) + "}}");
        api("PUT", "/api/v1/friends/" + handle, otherToken, "{\"friend\":{\"handle\":\"" + handle
                + "\",\"permission_group_id\":" + group(otherToken, otherGroup) + "}}");
    }

    /** Posts a moment at a new place; groups are names of the author's groups. Returns its id. */
    public long moment(String token, String datetime, String text, String tags, boolean isPublic, long imageId, String... groups) {
        long location = api("POST", "/api/v1/locations", token,
                "{\"location\":{\"label\":\"Cafe " + text + "\",\"latitude\":48.137,\"longitude\":11.575,"
                        + "\"street\":\"Marienplatz 1\",\"city\":\"Munich\",\"state\":\"Bavaria\"}}")
                .getAsJsonObject().get("id").getAsLong();
        StringBuilder ids = new StringBuilder();
        for (String group : groups) {
            ids.append(ids.length() == 0 ? "" : ",").append(group(token, group));
        }
        return api("POST", "/api/v1/moments", token, "{\"moment\":{\"datetime\":\"" + datetime + "\",\"text\":\""
                + text + "\",\"location_id\":" + location + ",\"tags\":[" + tags + "],\"is_public\":" + isPublic
                + ",\"images\":[" + (imageId > 0 ? imageId : "") + "],\"permission_groups\":[" + ids + "]}}")
                .getAsJsonObject().get("id").getAsLong();
    }

    /** Uploads a small PNG as the app does (multipart "image[file]"); returns the image's id. */
    public long upload(String token) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                server.getBaseUrl() + "/media/image_upload").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Token token=" + token);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (java.io.OutputStream out = connection.getOutputStream()) {
            out.write(("--xx\r\nContent-Disposition: form-data; name=\"image[file]\"; filename=\"p.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes());
            out.write(png.toByteArray());
            out.write("\r\n--xx--\r\n".getBytes());
        }
        try (java.io.InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes())).getAsJsonObject().get("id").getAsLong();
        }
    }

    /**
     * ann and bob are friends (ann put bob in her Friends, bob put ann in his Family); carl is a
     * stranger. bob shares a moment with a photo with his Family and one with his Work, and posts
     * a public one; ann shares one with her Friends. Returns the tokens of ann, bob and carl.
     */
    public String[] seed() throws Exception {
        String ann = signUp("ann"), bob = signUp("bob"), carl = signUp("carl");
        befriend(ann, "Friends", "bob", bob, "Family", "ann");
        moment(bob, "2026-12-01T09:00:00Z", "Breakfast with ann", "\"food\",\"morning\"", false, upload(bob), "Family");
        moment(bob, "2026-12-02T09:00:00Z", "Office party", "\"work\"", false, 0, "Work");
        moment(ann, "2026-12-03T09:00:00Z", "Hiking", "\"outdoors\"", false, 0, "Friends");
        moment(bob, "2026-12-04T09:00:00Z", "Street festival", "\"music\"", true, 0);
        return new String[] {ann, bob, carl};
    }

    /** The id of the moment of that text among those the user may see on the server. */
    public long momentId(String token, String text) {
        for (JsonElement m : api("GET", "/api/v1/moments", token, null).getAsJsonArray()) {
            if (m.getAsJsonObject().get("text").getAsString().equals(text)) {
                return m.getAsJsonObject().get("id").getAsLong();
            }
        }
        throw new AssertionError("no moment " + text);
    }

    /** The texts of the moments that the timeline lists, in its order. */
    public List<String> timeline(MainActivity main) {
        ListView list = view(main, R.id.lv_timeline);
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(((Moment) list.getAdapter().getItem(i)).getText());
        }
        return texts;
    }

    public void waitForTimeline(MainActivity main, String... texts) {
        try {
            waitFor("timeline " + Arrays.toString(texts), () -> timeline(main).equals(Arrays.asList(texts)));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", shows " + timeline(main));
        }
    }

    /** Launches the app and signs in with the login form as the user would. */
    public MainActivity signIn(String handle) {
        Activity login = launch();
        this.<TextView>view(login, R.id.et_email).setText(handle + "@example.com");
        this.<TextView>view(login, R.id.et_password).setText("secret1");
        click(view(login, R.id.b_submit));
        waitFor("the main screen", () -> front() instanceof MainActivity);
        return (MainActivity) front();
    }

    /** Clicks the view, then lets the main looper run (ButterKnife's clicks wait for it). */
    public static void click(View view) {
        assertTrue("clickable " + view, view.isShown() && view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the alert dialog, then lets the main looper run. */
    public static void press(Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the date in the date picker that shows, and presses OK. */
    public void pickDate(int year, int month, int day) {
        waitFor("the date picker", () -> dialog() instanceof android.app.DatePickerDialog);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) dialog();
        picker.updateDate(year, month, day);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the time in the time picker that shows, and presses OK. */
    public void pickTime(int hour, int minute) {
        waitFor("the time picker", () -> dialog() instanceof android.app.TimePickerDialog);
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) dialog();
        picker.updateTime(hour, minute);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** The texts of the visible views, of the dialog in front if one shows. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Saves a screenshot of the activity's window under target/. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
