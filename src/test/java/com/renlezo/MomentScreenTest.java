/*
 * Robolectric tests drive the moment screen, the conversation screen and the inbox as a user
 * would, and check both what the views show and what the test server then holds, read through
 * api(). Each test first calls seed(), signs in a user, and taps through the timeline or inbox to
 * the screen under test. Picasso is rebuilt for every test with a handler that answers static map
 * requests locally and records their URIs. Static state in Picasso and the share chooser is
 * cleared after each test so the next @Before can install its own. The helpers at the end read
 * list rows, find views and wait for asynchronous results.
 */
package com.renlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.renlezo.model.Comment;
import com.renlezo.view.activity.ConversationActivity;
import com.renlezo.view.activity.MainActivity;
import com.renlezo.view.activity.MomentActivity;
import com.renlezo.view.dialog.ImageDialogFragment;
import com.renlezo.view.fragment.ConversationFragment;
import com.renlezo.view.fragment.MiniMomentFragment;
import com.renlezo.warehouse.Warehouse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MomentScreenTest extends Host {

    /** The static map URIs that Picasso asked the map service for. */
    private final List<String> mapRequests = new CopyOnWriteArrayList<>();

    /** Plays Google's static map service, which the phone would reach over the internet. */
    @Before
    public void serveStaticMaps() throws Exception {
        // Picasso.setSingletonInstance throws if a singleton already exists, so any instance left
        // over is cleared first.
        resetStatics();
        // Only the map host is claimed by this handler; photo URLs from the test server still go
        // through Picasso's normal handlers.
        Picasso.setSingletonInstance(new Picasso.Builder(app).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                // Calling equals on the literal makes a URI with no host give false instead of a
                // NullPointerException.
                return "maps.googleapis.com".equals(data.uri.getHost());
            }

            @Override
            public Result load(Request request, int networkPolicy) {
                // The full URI is kept so a test can check its query, such as the center parameter
                // at the top of momentShowsFriendsAndOwnMoment.
                mapRequests.add(request.uri.toString());
                // Any non-null bitmap is enough: waitForImage only checks that the ImageView has
                // received a drawable.
                Bitmap map = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
                map.eraseColor(0xff88cc88);
                return new Result(map, Picasso.LoadedFrom.NETWORK);
            }
        }).build());
    }

    /**
     * Picasso and the share action's chooser model keep what they made in static fields, made once
     * per process on a phone; each test is a new process here.
     */
    @After
    public void resetStatics() throws Exception {
        // Reflection clears the private static field, so the next setSingletonInstance succeeds
        // and no test sees another test's handler.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // The chooser models are cached in this static registry; clearing it makes the share
        // submenu get built again from this test's package manager.
        Field models = Class.forName("android.widget.ActivityChooserModel").getDeclaredField("sDataModelRegistry");
        models.setAccessible(true);
        ((java.util.Map<?, ?>) models.get(null)).clear();
    }

    @Test
    public void momentScreenShowsFriendsAndOwnMoment() throws Exception {
        seed();
        MainActivity main = signIn("ann");
        MomentActivity friends = open(main, "Breakfast with ann");
        View detail = friends.findViewById(R.id.tv_address_street).getRootView();
        assertEquals("bob", text(friends, R.id.handle));
        // The expected value uses the default DateFormat, so it follows the locale and time zone
        // the test runs in, just as the screen does.
        assertEquals(DateFormat.getDateTimeInstance().format(Date.from(Instant.parse("2026-12-01T09:00:00Z"))),
                text(friends, R.id.datetime));
        assertEquals("Breakfast with ann", text(friends, R.id.text));
        // On someone else's moment the permission row and the share action are both hidden; the
        // own moment below shows its group instead.
        assertEquals(View.GONE, friends.findViewById(R.id.permissions_layout).getVisibility());
        assertFalse(shadowOf(friends).getOptionsMenu().findItem(R.id.menu_action_share_moment).isVisible());
        // Texts are gathered from the root view because tags and address fields sit in different
        // containers.
        assertTrue(texts(detail).containsAll(Arrays.asList("food", "morning", "Marienplatz 1", "Munich", "Bavaria")));
        ImageView map = view(friends, R.id.map_image);
        waitForImage("the static map", map);
        // %2C is the URL-encoded comma, so this checks that center is latitude,longitude; the
        // whole request list is the failure message.
        assertTrue(mapRequests.toString(), mapRequests.get(0).contains("center=48.137%2C11.575"));
        ViewGroup photos = view(friends, R.id.image_container);
        assertEquals(1, photos.getChildCount());
        ImageView photo = photos.getChildAt(0).findViewById(R.id.iv_image_for_upload);
        waitForImage("the photo", photo);
        click(photo);
        waitFor("the full-size photo", () -> dialog() != null);
        ImageDialogFragment viewer = (ImageDialogFragment) friends.getSupportFragmentManager().findFragmentByTag("image_dialog_tag");
        // The viewer gets its URL from the test server's /media/ path, which shows the full-size
        // photo is loaded from there.
        assertTrue(viewer.getArguments().getString(ImageDialogFragment.KEY_URL).startsWith(server.getBaseUrl() + "/media/"));
        waitForImage("the full-size photo", photoIn(dialog().findViewById(android.R.id.content)));

        // Navigation item 1 is the conversation tab of the moment screen.
        friends.getActionBar().setSelectedNavigationItem(1);
        waitFor("the conversation tab", () -> isShown(friends, R.id.tv_conversation_moment_text));
        assertEquals("bob", text(friends, R.id.tv_conversation_moment_handle));
        assertEquals("Breakfast with ann", text(friends, R.id.tv_conversation_moment_text));
        // The comment button shows because no thread exists yet for this moment.
        assertTrue(isShown(friends, R.id.leave_a_comment_button));
        back(friends);

        MomentActivity own = open(main, "Hiking");
        assertEquals("ann", text(own, R.id.handle));
        // The own moment shows the permission group it was shared with.
        assertEquals("Friends", text(own, R.id.tv_permission_groups));
        assertTrue(texts(own.findViewById(R.id.ll_tag_container)).contains("outdoors"));
        // The Hiking moment has no photos, so the container is empty.
        assertEquals(0, this.<ViewGroup>view(own, R.id.image_container).getChildCount());
    }

    @Test
    public void shareOffersAbsolutePermalink() throws Exception {
        String[] tokens = seed();
        // An app that takes shared text, as a phone has.
        ComponentName compose = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // The filter matches what a share sends, text/plain with the default category, so the
        // chooser lists this one app.
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addDataType("text/plain");
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        // exported is set so the package manager will let the app's share intent start it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(compose).exported = true;
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(compose, sends);
        MainActivity main = signIn("ann");
        MomentActivity own = open(main, "Hiking");
        long id = momentId(tokens[0], "Hiking");

        Menu menu = shadowOf(own).getOptionsMenu();
        MenuItem share = menu.findItem(R.id.menu_action_share_moment);
        assertTrue(share.isVisible());
        // Triggering the item lets the share provider fill its submenu with apps; picking the
        // first one starts Compose.
        menu.performIdentifierAction(R.id.menu_action_share_moment, 0);
        SubMenu apps = share.getSubMenu();
        apps.performIdentifierAction(apps.getItem(0).getItemId(), 0);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(compose, sent.getComponent());
        // The text is an absolute link built from the server base URL, /moments/ and the id.
        assertEquals(server.getBaseUrl() + "/moments/" + id, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void commentOnFriendsMomentStartsThread() throws Exception {
        String[] tokens = seed();
        MainActivity main = signIn("ann");
        MomentActivity screen = open(main, "Breakfast with ann");
        long id = momentId(tokens[0], "Breakfast with ann");
        screen.getActionBar().setSelectedNavigationItem(1);
        waitFor("the comment button", () -> isShown(screen, R.id.leave_a_comment_button));
        click(view(screen, R.id.leave_a_comment_button));
        waitFor("the comment dialog", () -> dialog() != null);
        ((TextView) dialog().findViewById(R.id.et_message_text)).setText("Looks tasty");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        // The list must hold exactly the new comment, not merely contain it.
        waitFor("the comment in the list", () -> comments(screen).equals(List.of("Looks tasty")));
        // Once a thread exists, the comment button goes away.
        assertFalse(isShown(screen, R.id.leave_a_comment_button));
        // Read with tokens[1], the token of bob, who owns this moment; a comment on a friend's
        // moment makes a private thread.
        JsonObject thread = threadOf(tokens[1], id, false);
        assertEquals("Looks tasty", thread.getAsJsonArray("comments").get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void startChatAboutOwnMomentListsItInInbox() throws Exception {
        String[] tokens = seed();
        MainActivity main = signIn("bob");
        MomentActivity own = open(main, "Street festival");
        long id = momentId(tokens[1], "Street festival");
        own.getActionBar().setSelectedNavigationItem(1);
        shadowOf(own).clickMenuItem(R.id.menu_action_start_chat);
        waitFor("the chat dialog", () -> dialog() != null);
        ((TextView) dialog().findViewById(R.id.et_message_text)).setText("Who else is here?");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The toast tells the user to look in the inbox for the new chat.
        assertEquals(app.getString(R.string.toast_find_new_conversation_in_inbox), toast());

        // A started chat is public (isPublic true); it counts only once its first comment has
        // reached the server.
        waitFor("the chat on the server", () -> threadOf(tokens[1], id, true) != null
                && threadOf(tokens[1], id, true).getAsJsonArray("comments").size() == 1);
        // The comment must also be in the local database, which the inbox reads.
        waitFor("the comment stored", () -> Warehouse.getInstance().getDatabaseHelper().getCommentRuntimeExceptionDao().countOf() == 1);
        back(own);
        // Navigation item 3 is the inbox tab.
        main.getActionBar().setSelectedNavigationItem(3);
        waitFor("the chat in the inbox", () -> inbox(main).contains("Who else is here?"));
    }

    @Test
    public void addCommentToExistingThread() throws Exception {
        String[] tokens = seed();
        long hiking = momentId(tokens[0], "Hiking");
        // bob opens a private thread on ann's Hiking moment and comments in it before ann signs
        // in, so the screen finds an existing thread.
        long conversation = api("POST", "/api/v1/conversations", tokens[1], "{\"conversation\":{\"moment_id\":" + hiking + "}}")
                .getAsJsonObject().get("id").getAsLong();
        api("POST", "/api/v1/comments", tokens[1], "{\"comment\":{\"text\":\"Nice trail\",\"conversation_id\":" + conversation + "}}");
        MainActivity main = signIn("ann");
        MomentActivity first = open(main, "Hiking");
        first.getActionBar().setSelectedNavigationItem(1);
        waitFor("the thread", () -> comments(first).equals(List.of("Nice trail")));
        // Turning the phone makes the screen anew from its saved state: the thread shows once.
        MomentActivity own = (MomentActivity) recreate();
        waitFor("the thread again", () -> comments(own).equals(List.of("Nice trail")));
        assertEquals(1, count(own, ConversationFragment.class));

        click(view(own, R.id.b_add_comment));
        waitFor("the send dialog", () -> dialog() != null);
        ((TextView) dialog().findViewById(R.id.et_message_text)).setText("Thanks");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The new comment is appended after the one already there.
        waitFor("the new comment in the list", () -> comments(own).equals(List.of("Nice trail", "Thanks")));
        assertEquals(1, count(own, ConversationFragment.class));
        // ann sees the same private thread, with her comment second.
        JsonArray held = threadOf(tokens[0], hiking, false).getAsJsonArray("comments");
        assertEquals("Thanks", held.get(1).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void conversationWithMomentShowsCardAndOpensMoment() throws Exception {
        String[] tokens = seed();
        long festival = momentId(tokens[1], "Street festival");
        // is_public true makes this a public chat that appears in bob's inbox.
        long chat = api("POST", "/api/v1/conversations", tokens[1], "{\"conversation\":{\"moment_id\":" + festival
                + ",\"is_public\":true}}").getAsJsonObject().get("id").getAsLong();
        api("POST", "/api/v1/comments", tokens[1], "{\"comment\":{\"text\":\"Meet at the stage\",\"conversation_id\":" + chat + "}}");
        MainActivity main = signIn("bob");
        main.getActionBar().setSelectedNavigationItem(3);
        waitFor("the chat in the inbox", () -> inbox(main).contains("Meet at the stage"));
        ListView inbox = view(main, R.id.message_list_container);
        // The row view is built fresh from the adapter, since performItemClick needs a view but
        // only position 0 matters.
        inbox.performItemClick(inbox.getAdapter().getView(0, null, inbox), 0, 0);
        waitFor("the conversation", () -> front() instanceof ConversationActivity);
        waitFor("its comments and the moment card", () -> comments(front()).equals(List.of("Meet at the stage"))
                && "Street festival".equals(text(front(), R.id.tv_moment_text)));
        ConversationActivity conversation = (ConversationActivity) recreate();
        waitFor("its comments and the card again", () -> comments(conversation).equals(List.of("Meet at the stage"))
                && "Street festival".equals(text(conversation, R.id.tv_moment_text)));
        assertEquals(1, count(conversation, ConversationFragment.class));
        // Both fragments must come back just once after recreation.
        assertEquals(1, count(conversation, MiniMomentFragment.class));
        // The card sits above the messages, not over the first one.
        View card = view(conversation, R.id.fl_mini_moment);
        ListView list = view(conversation, R.id.lv_conversation_comment_container);
        // Positions are meaningful only after layout, so this waits for a laid-out first row.
        waitFor("the first comment on screen", () -> list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0);
        View first = list.getChildAt(0);
        int[] cardAt = new int[2], firstAt = new int[2];
        card.getLocationOnScreen(cardAt);
        first.getLocationOnScreen(firstAt);
        assertTrue(card.getHeight() > 0 && first.isShown());
        // The card's bottom edge must not pass the first row's top; the message shows both
        // numbers, such as "480 > 400".
        assertTrue(cardAt[1] + card.getHeight() + " > " + firstAt[1], cardAt[1] + card.getHeight() <= firstAt[1]);
        assertEquals("Meet at the stage", ((TextView) first.findViewById(R.id.comment_text)).getText().toString());

        click(view(conversation, R.id.fl_mini_moment));
        waitFor("the moment screen", () -> front() instanceof MomentActivity);
        // The moment screen is opened by its id, passed under key-moment-id.
        assertEquals(festival, front().getIntent().getLongExtra("key-moment-id", 0));
        waitFor("the moment", () -> "Street festival".equals(text(front(), R.id.text)));

        // A card for a moment that the app has not stored still opens it by its id.
        long unseen = moment(tokens[2], "2026-12-05T09:00:00Z", "Private", "", false, 0);
        // The conversation screen is started straight from an intent, with the unseen moment's id
        // as the card's moment.
        ConversationActivity other = (ConversationActivity) start(new Intent(app, ConversationActivity.class)
                .putExtra("key-conversation-id", chat).putExtra("key-moment-id", unseen));
        click(view(other, R.id.fl_mini_moment));
        // Only the intent is checked, since the id is what the card must pass on.
        assertEquals(unseen, shadowOf(app).getNextStartedActivity().getLongExtra("key-moment-id", 0));
    }

    // ---------------------------------------------------------------- helpers

    private static int count(android.support.v4.app.FragmentActivity activity, Class<?> type) {
        // getFragments may hold null entries; isInstance(null) is false, so they are not counted,
        // while subclasses are.
        int n = 0;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            n += type.isInstance(f) ? 1 : 0;
        }
        return n;
    }

    /** Taps the moment of that text in the timeline and returns the moment screen. */
    private MomentActivity open(MainActivity main, String text) {
        // The timeout error is rethrown with the timeline's current texts, so a failure shows what
        // was there instead.
        try {
            waitFor("timeline with " + text, () -> timeline(main).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", shows " + timeline(main));
        }
        ListView list = view(main, R.id.lv_timeline);
        // indexOf picks the first row holding exactly that text, so moment texts used with open
        // must be unique in the timeline.
        int position = timeline(main).indexOf(text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Checking the text as well as the type avoids returning an older moment screen still in
        // front.
        waitFor("the moment screen", () -> front() instanceof MomentActivity && text.equals(text(front(), R.id.text)));
        return (MomentActivity) front();
    }

    /**
     * Presses Up on the screen in front. The phone had paused and stopped the screen below when
     * the top one started (Host leaves it running), and brings it back now.
     */
    private void back(Activity top) {
        // Up is delivered as the android.R.id.home menu item; follow() then moves to the activity
        // it starts or uncovers.
        shadowOf(top).clickMenuItem(android.R.id.home);
        follow();
        // After follow the screen now on top is driven from resumed through stop and back to
        // resumed, as the phone would do.
        stack.get(stack.size() - 1).pause().stop().restart().resume();
    }

    private String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing view gives null, so waitFor conditions can poll before the layout is inflated.
        return view == null ? null : view.getText().toString();
    }

    private boolean isShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view counts as not shown instead of throwing.
        return view != null && view.isShown();
    }

    /** Waits for Picasso to show an image in the view; it hands over its results in batches after a delay. */
    private void waitForImage(String what, ImageView view) {
        waitFor(what, () -> {
            // Each poll advances the main looper by 250 ms so Picasso's delayed batch delivery
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return view.getDrawable() != null;
        });
    }

    private static ImageView photoIn(View view) {
        // The search is depth-first and returns the first ImageView in child order, or null when
        // there is none.
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = photoIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the comments the conversation list shows. */
    private List<String> comments(Activity activity) {
        List<String> out = new ArrayList<>();
        ListView list = activity.findViewById(R.id.lv_conversation_comment_container);
        // Before the list or its adapter exists the result is empty, which waitFor treats as not
        // ready yet.
        if (list != null && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.add(((Comment) list.getAdapter().getItem(i)).getText());
            }
        }
        return out;
    }

    /** The texts of the inbox rows. */
    private List<String> inbox(MainActivity main) {
        List<String> out = new ArrayList<>();
        ListView list = view(main, R.id.message_list_container);
        if (list != null && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row is built fresh and all its texts are added, so a match can be any text
                // in any row.
                out.addAll(texts(list.getAdapter().getView(i, null, list)));
            }
        }
        return out;
    }

    /** The moment's conversation of that kind as the server holds it for the user, or null. */
    private JsonObject threadOf(String token, long momentId, boolean isPublic) {
        for (JsonElement c : api("GET", "/api/v1/conversations", token, null).getAsJsonArray()) {
            JsonObject o = c.getAsJsonObject();
            // Conversations with no moment (a JSON null moment_id) are skipped; the first one
            // matching both moment and public flag is returned.
            if (!o.get("moment_id").isJsonNull() && o.get("moment_id").getAsLong() == momentId
                    && o.get("is_public").getAsBoolean() == isPublic) {
                return o;
            }
        }
        return null;
    }
}
