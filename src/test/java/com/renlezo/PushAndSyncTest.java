/*
 * Drives the app end to end against a ReplacementServer: a signed-in device registers for push,
 * another user writes, and the test checks the push in the server's outbox, the notification built
 * from it and the screen that notification opens. Other tests run the sync adapter through its
 * binder as the system does, send a push while the server is down, and make a restarted server
 * refuse the stored token. The register helper must run after signIn and before chat, because the
 * push is addressed to the id that registration keeps. The deliver and message helpers stand in
 * for GCM: they broadcast the push and run the GcmIntentService that the receiver started.
 */
package com.renlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;
import com.renlezo.bus.BusProvider;
import com.renlezo.gcm.GcmIntentService;
import com.renlezo.sync.SyncService;
import com.renlezo.view.activity.ConversationActivity;
import com.renlezo.view.activity.MainActivity;
import com.renlezo.view.activity.MomentActivity;
import com.renlezo.view.fragment.TimelineFragment;
import com.renlezo.warehouse.AuthWarehouse;
import com.renlezo.warehouse.ConversationWarehouse;
import com.renlezo.warehouse.Warehouse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

public class PushAndSyncTest extends Host {

    @Test
    public void signedInAppRegistersItsDeviceAndServerPushesToIt() throws Exception {
        String bob = signUp("bob");
        signUp("ann");
        signIn("ann");

        // The push is addressed to the id registered here, so registration has to come before the
        // comment is written.
        String regid = register();
        long conversation = chat(bob, "ann", "Hi ann");
        // The outbox is read after the comment, and it holds exactly one push.
        List<ReplacementServer.Push> pushes = server.drainOutbox();
        assertEquals(1, pushes.size());
        assertEquals(regid, pushes.get(0).deviceToken);
        // The push data is JSON, and the conversation's id sits under context.conversations as a
        // number.
        assertEquals(conversation, JsonParser.parseString(pushes.get(0).data).getAsJsonObject()
                .getAsJsonObject("context").get("conversations").getAsLong());
    }

    @Test
    public void newCommentArrivesAsNotificationThatOpensConversation() throws Exception {
        String bob = signUp("bob");
        signUp("ann");
        signIn("ann");
        register();
        chat(bob, "ann", "Dinner tonight?");
        ReplacementServer.Push push = server.drainOutbox().get(0);

        // Sending the content intent of the first notification should bring ConversationActivity
        // to the front. The comment's text is then looked for anywhere in that activity's decor
        // view.
        Notification notification = deliver(push);
        notification.contentIntent.send();
        waitFor("the conversation with the new comment", () -> front() instanceof ConversationActivity
                && texts(front().getWindow().getDecorView()).contains("Dinner tonight?"));
    }

    @Test
    public void newCommentOnMomentOpensMomentWithComment() throws Exception {
        String[] tokens = seed();
        signIn("ann");
        register();
        long hiking = 0;
        // This loop finds the id of the moment whose text is "Hiking" among those that GET
        // returns. If no moment matches, hiking stays 0.
        for (com.google.gson.JsonElement m : api("GET", "/api/v1/moments", tokens[1], null).getAsJsonArray()) {
            if (m.getAsJsonObject().get("text").getAsString().equals("Hiking")) {
                hiking = m.getAsJsonObject().get("id").getAsLong();
            }
        }
        // This conversation is tied to the moment by moment_id, where chat uses handles. The
        // comment written on it is what produces the push.
        long thread = api("POST", "/api/v1/conversations", tokens[1], "{\"conversation\":{\"moment_id\":" + hiking + "}}")
                .getAsJsonObject().get("id").getAsLong();
        api("POST", "/api/v1/comments", tokens[1], "{\"comment\":{\"text\":\"Nice trail\",\"conversation_id\":" + thread + "}}");

        // A push for a moment's conversation has to open MomentActivity, showing both the moment's
        // text and the new comment.
        deliver(server.drainOutbox().get(0)).contentIntent.send();
        waitFor("the moment with the new comment", () -> front() instanceof MomentActivity
                && texts(front().getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Hiking", "Nice trail")));
    }

    @Test
    public void syncAdapterFetchesWhatChangedIntoLocalStore() throws Exception {
        String[] tokens = seed();
        MainActivity main = signIn("ann");
        ListView timeline = view(main, R.id.lv_timeline);
        // The sign-in's own sync first lists three moments, so "Snow" below is created only after
        // that sync has finished.
        waitFor("the first sync", () -> timeline.getAdapter().getCount() == 3);
        moment(tokens[1], "2026-12-05T09:00:00Z", "Snow", "\"winter\"", false, 0, "Family");
        // "Snow" exists only on the server so far, so the local store still has no moment with
        // that text.
        assertEquals(0, stored("Snow"));

        // The system binds the sync service and starts a sync of the account through its binder;
        // the adapter takes calls from the system's uid only.
        ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        // Binding with the sync adapter action returns the service's binder, which is wrapped here
        // as the ISyncAdapter the system would call.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.setupService(SyncService.class)
                .onBind(new Intent("android.content.SyncAdapter")));
        // The callback sets this value and the wait reads it, so the result is held in an
        // AtomicReference.
        AtomicReference<SyncResult> finished = new AtomicReference<>();
        // Heartbeats are ignored; only the SyncResult handed to onFinished is kept.
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.set(result);
            }
        }, App.gC(App.C.CONTENT_AUTHORITY), account(), new Bundle());
        waitFor("the sync to finish", () -> finished.get() != null);
        // SyncResult's toString becomes the failure message, so a failed sync shows its counts.
        assertFalse(finished.get().toString(), finished.get().hasError());
        // The sync has to leave exactly one stored moment with the text "Snow".
        waitFor("the new moment in the local store", () -> stored("Snow") == 1);
    }

    @Test
    public void pushWhileServerIsUnreachableEndsQuietly() throws Exception {
        String bob = signUp("bob");
        signUp("ann");
        AtomicBoolean synced = new AtomicBoolean();
        // The subscriber is registered before signIn, so the StoredConversations event from the
        // sign-in's first sync cannot be missed.
        BusProvider.getInstance().register(new Object() {
            @Subscribe
            public void on(ConversationWarehouse.Events.StoredConversations stored) {
                synced.set(true);
            }
        });
        signIn("ann");
        register();
        // Waiting here makes sure the sign-in's own sync is over before the server stops.
        waitFor("the first sync of conversations", synced::get); // ann has none yet
        chat(bob, "ann", "Are you there?");
        ReplacementServer.Push push = server.drainOutbox().get(0);
        // The push is taken before the server stops, so the service's requests find the server
        // unreachable.
        server.stop();

        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // An exception thrown on the service's worker thread is collected here instead of going to
        // the default handler. The finally block puts the old handler back even when an assertion
        // fails.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class).create().get();
            // The service is started directly with the push's broadcast intent, without going
            // through the receiver.
            service.onStartCommand(message(push), 0, 1);
            // The wait ends either when the service has stopped itself or when a crash has been
            // caught, so a crash cannot make it hang.
            waitFor("the service to finish", () -> shadowOf(service).isStoppedBySelf() || !crashes.isEmpty());
            // Comparing against an empty list puts any caught exception into the failure message.
            assertEquals(List.of(), crashes);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void tokenRefusedByServerIsInvalidatedInAccountManager() throws Exception {
        signUp("ann");
        MainActivity main = signIn("ann");
        AccountManager am = AccountManager.get(app);
        // Right after sign-in, AccountManager holds the auth token.
        assertNotNull(am.peekAuthToken(account(), App.gC(App.C.AUTH_TOKEN_TYPE)));

        // A server that lost its sessions knows the token no more and answers 403.
        int port = server.getPort();
        server.stop();
        server = new ReplacementServer();
        // The new server listens on the same port as before, so the app reaches it unchanged but
        // with no sessions.
        server.start(port);
        // Calling onRefresh on the TimelineFragment makes a request that carries the old token.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimelineFragment) {
                ((TimelineFragment) f).onRefresh();
            }
        }
        // The test waits until AccountManager no longer returns the token.
        waitFor("the token invalidated", () -> am.peekAuthToken(account(), App.gC(App.C.AUTH_TOKEN_TYPE)) == null);
        // Later requests no longer carry it.
        assertNull(Warehouse.getInstance().getAuthWarehouse().getAuthToken());
    }

    /**
     * Runs the registration that App.onCreate runs for a signed-in app (the app calls it nowhere
     * else, and App was made before the sign-in); returns the id the app keeps.
     */
    private String register() {
        AuthWarehouse auth = Warehouse.getInstance().getAuthWarehouse();
        // Before this call the app has kept no registration id; that is checked here as an empty
        // string.
        assertEquals("", auth.getRegistrationId(app));
        Warehouse.getInstance().checkGCMRegistration();
        // The id is stored some time after the call returns, so it is polled until it is no longer
        // empty.
        waitFor("the registration id kept", () -> !auth.getRegistrationId(app).isEmpty());
        return auth.getRegistrationId(app);
    }

    /** The sender starts a conversation with the handle and writes the text; returns its id. */
    private long chat(String token, String handle, String text) {
        // The id from the response becomes the comment's conversation_id. The handle and the text
        // are placed into the JSON exactly as given.
        long id = api("POST", "/api/v1/conversations", token, "{\"conversation\":{\"handles\":\"" + handle + "\"}}")
                .getAsJsonObject().get("id").getAsLong();
        api("POST", "/api/v1/comments", token, "{\"comment\":{\"text\":\"" + text + "\",\"conversation_id\":" + id + "}}");
        return id;
    }

    /**
     * Plays GCM: sends the broadcast it sends for the push, runs the service the app's receiver
     * starts, and returns the notification that shows then.
     */
    private Notification deliver(ReplacementServer.Push push) {
        // The app's receiver gets the broadcast only when the main looper is idled on the next
        // line.
        app.sendBroadcast(message(push));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Started services are taken off in order, and any that are not GcmIntentService are
        // skipped. A null means the receiver started none, and the assertion then fails.
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("the receiver started no GcmIntentService", started);
        } while (!started.getComponent().getClassName().equals(GcmIntentService.class.getName()));
        // Started as Android starts it: the IntentService hands the intent to its worker thread.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onStartCommand(started, 0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The helper returns the first notification posted, so it expects none to be showing
        // before the call.
        waitFor("the new-message notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** The broadcast that GCM sends for the push. */
    private Intent message(ReplacementServer.Push push) {
        // The intent carries the GCM receive action with the app's package as its category, and
        // the push's data and message as extras.
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("data", push.data)
                .putExtra("message", push.message);
    }

    private Account account() {
        // This takes the first account of the app's account type; if there is none, the array
        // index throws.
        return AccountManager.get(app).getAccountsByType(App.gC(App.C.ACCOUNT_TYPE))[0];
    }

    private long stored(String text) {
        // This counts the stored moments whose text column equals the given text exactly.
        return Warehouse.getInstance().getDatabaseHelper().getMomentRuntimeExceptionDao().queryForEq("text", text).size();
    }
}
