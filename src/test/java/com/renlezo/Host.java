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
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.renlezo.authentication.AuthenticatorActivity;
import com.renlezo.authentication.RenleZoAuthenticator;
import com.renlezo.view.activity.MainActivity;
import com.renlezo.warehouse.Warehouse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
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

    /** Runs the main looper and follows started activities until the condition holds (20 s at most). */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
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
        return com.google.gson.JsonParser.parseString(reply.text()).getAsJsonObject().get("authentication_token").getAsString();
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
