/*
 * Checks the messages inbox of MainActivity and the conversation screen against conversations
 * created through the api helper on top of the seeded users. The inbox is read row by row through
 * the adapter's views, comparing the title, the date of the last comment, the sender line, the
 * text and the group icon. The tests cover ordering and pull to refresh, opening a chat and
 * sending a reply, and deleting a chat from its long-press menu, each checked on screen and with a
 * GET of the server's conversations.
 */
package com.renlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlezo.view.activity.ConversationActivity;
import com.renlezo.view.activity.MainActivity;
import com.renlezo.view.fragment.MessagesFragment;

import org.junit.Test;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class MessagesTest extends Host {

    /**
     * Tokens of ann, bob and carl in that order, set by conversations() and read by the helpers
     * that call the server.
     */
    String[] tokens;

    /**
     * On top of seed(): a chat at bob's public moment where ann asks and carl answers, then a chat
     * between ann and bob where ann has the last word, one second later (the server's clock counts
     * whole seconds). Also a comment thread and an empty chat, which the inbox leaves out.
     * Returns the ids of the chat at the moment and of the chat between people.
     */
    long[] conversations() throws Exception {
        tokens = seed();
        String ann = tokens[0], bob = tokens[1], carl = tokens[2];
        long festival = momentId(ann, "Street festival"), breakfast = momentId(ann, "Breakfast with ann");
        long atMoment = conversation(ann, "{\"moment_id\":" + festival + ",\"is_public\":true}");
        comment(ann, atMoment, "Is it loud?");
        comment(carl, atMoment, "Very");
        long thread = conversation(ann, "{\"moment_id\":" + breakfast + "}");
        comment(bob, thread, "Tasty");
        conversation(ann, "{\"handles\":\"carl\"}");
        // Waiting for the next whole second gives the chat between people a later timestamp than
        // the chat at the moment, which puts it first in the inbox.
        nextSecond();
        long p2p = conversation(ann, "{\"handles\":\"bob\"}");
        comment(bob, p2p, "Hi ann");
        comment(ann, p2p, "Hi bob");
        return new long[] {atMoment, p2p};
    }

    @Test
    public void inboxListsChatsWithCommentsNewestFirstAndRefreshFetchesNewOnes() throws Exception {
        long[] ids = conversations();
        MainActivity main = signIn("ann");
        waitForInbox(main, "Conversation with bob", "carl");

        ListView list = view(main, R.id.message_list_container);
        View p2p = list.getAdapter().getView(0, null, list);
        // Row texts in order: title, the last comment's date as the device formats it, the sender
        // line ("You said:" when ann wrote last) and the comment's text.
        assertEquals(Arrays.asList("Conversation with bob", lastCommentDate(ids[1]), "You said:", "Hi bob"), texts(p2p));
        // The chat between people shows the person icon and the chat at a moment the group icon.
        assertEquals(R.drawable.ic_action_person_light, icon(p2p));
        View atMoment = list.getAdapter().getView(1, null, list);
        assertEquals(Arrays.asList("carl", lastCommentDate(ids[0]), "carl says:", "Very"), texts(atMoment));
        assertEquals(R.drawable.ic_action_group_light, icon(atMoment));

        nextSecond();
        // A new chat from carl, one second later, must come out on top after the refresh.
        comment(tokens[2], conversation(tokens[2], "{\"handles\":\"ann\"}"), "Hello from carl");
        SwipeRefreshLayout swipe = view(main, R.id.messages_swipe_refresh);
        // The pull itself: the layout shows its spinner and calls the listener.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) fragment(main)).onRefresh();
        waitForInbox(main, "Conversation with carl", "Conversation with bob", "carl");
        // The spinner set on above must be switched off again once the refresh has finished.
        waitFor("the spinner to stop", () -> !swipe.isRefreshing());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).containsAll(Arrays.asList("carl says:", "Hello from carl")));
    }

    @Test
    public void tappingChatOpensItAndReplyIsSentAndShown() throws Exception {
        long p2p = conversations()[1];
        MainActivity main = signIn("ann");
        waitForInbox(main, "Conversation with bob", "carl");

        ListView list = view(main, R.id.message_list_container);
        // Row 0 is the chat with bob, whose id the conversation screen must receive.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor("the conversation screen", () -> front() instanceof ConversationActivity);
        ConversationActivity screen = (ConversationActivity) front();
        assertEquals(p2p, screen.getIntent().getLongExtra("key-conversation-id", 0));
        ListView comments = view(screen, R.id.lv_conversation_comment_container);
        // Comments come as author and text pairs, oldest first.
        waitFor("the comments", () -> texts(comments).equals(Arrays.asList("bob", "Hi ann", "ann", "Hi bob")));

        click(view(screen, R.id.b_add_comment));
        waitFor("the send dialog", () -> dialog() != null);
        android.app.AlertDialog send = (android.app.AlertDialog) dialog();
        ((TextView) send.findViewById(R.id.et_message_text)).setText("See you at noon");
        press(send, DialogInterface.BUTTON_POSITIVE);
        waitFor("the reply on screen", () -> texts(comments).equals(Arrays.asList("bob", "Hi ann", "ann", "Hi bob", "ann", "See you at noon")));
        // Reading the chat back with bob's token shows that the reply reached the server and is
        // visible to the other person.
        assertEquals("See you at noon", lastComment(tokens[1], p2p).get("text").getAsString());
    }

    @Test
    public void deletingChatFromLongPressMenuDropsItHereAndOnServer() throws Exception {
        long atMoment = conversations()[0];
        MainActivity main = signIn("ann");
        waitForInbox(main, "Conversation with bob", "carl");

        ListView list = view(main, R.id.message_list_container);
        // A long click needs laid-out child views, so the test first waits until both rows exist.
        waitFor("the rows laid out", () -> list.getChildCount() == 2);
        // Row 1 is the chat at the moment.
        assertTrue(list.getChildAt(1).performLongClick());
        waitFor("the long press menu", () -> dialog() != null);
        android.app.AlertDialog menu = (android.app.AlertDialog) dialog();
        assertEquals(Arrays.asList("Delete conversation"), texts(menu.getListView()));
        ListView items = menu.getListView();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        waitForInbox(main, "Conversation with bob");
        // The deleted id must be gone from ann's conversations on the server.
        for (JsonElement c : api("GET", "/api/v1/conversations", tokens[0], null).getAsJsonArray()) {
            assertFalse(c.getAsJsonObject().get("id").getAsLong() == atMoment);
        }
    }

    // ---------------------------------------------------------------- helpers

    long conversation(String token, String fields) {
        // Wraps the fields in a conversation object and returns the new conversation's id from the
        // response.
        return api("POST", "/api/v1/conversations", token, "{\"conversation\":" + fields + "}")
                .getAsJsonObject().get("id").getAsLong();
    }

    void comment(String token, long conversation, String text) {
        // The text goes into the JSON unescaped, so callers pass plain text without quotes or
        // backslashes.
        api("POST", "/api/v1/comments", token, "{\"comment\":{\"text\":\"" + text + "\",\"conversation_id\":" + conversation + "}}");
    }

    /**
     * Finds the conversation among those the token's user sees and returns the last element of its
     * comments array; fails if the id is not among them.
     */
    JsonObject lastComment(String token, long conversation) {
        for (JsonElement c : api("GET", "/api/v1/conversations", token, null).getAsJsonArray()) {
            JsonObject o = c.getAsJsonObject();
            if (o.get("id").getAsLong() == conversation) {
                List<JsonElement> comments = o.get("comments").getAsJsonArray().asList();
                return comments.get(comments.size() - 1).getAsJsonObject();
            }
        }
        throw new AssertionError("no conversation " + conversation);
    }

    /** Waits until the server's clock (whole seconds) has moved on. */
    void nextSecond() {
        // Integer division drops the milliseconds, e.g. 12999 ms gives second 12, and the wait
        // ends at 13000 ms.
        long second = System.currentTimeMillis() / 1000;
        waitFor("the next second", () -> System.currentTimeMillis() / 1000 > second);
    }

    List<String> titles(MainActivity main) {
        ListView list = view(main, R.id.message_list_container);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        // Builds every row's view through the adapter, so rows off screen are read too.
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_message_title)).getText().toString());
        }
        return titles;
    }

    void waitForInbox(MainActivity main, String... titles) {
        try {
            // Exact list equality, so a missing, extra or reordered chat keeps the wait going; on
            // timeout the message adds what the inbox shows.
            waitFor("inbox " + Arrays.toString(titles), () -> titles(main).equals(Arrays.asList(titles)));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", shows " + titles(main));
        }
    }

    /** The date and time of the conversation's last comment on the server, as the device shows it. */
    String lastCommentDate(long conversation) throws Exception {
        // The server's timestamps are parsed as UTC and then formatted in the default time zone
        // and locale, the way the row shows them.
        SimpleDateFormat wire = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        wire.setTimeZone(TimeZone.getTimeZone("UTC"));
        return DateFormat.getDateTimeInstance().format(wire.parse(lastComment(tokens[0], conversation).get("updated_at").getAsString()));
    }

    int icon(View row) {
        // Reads, through the drawable's Robolectric shadow, the resource id the indicator image
        // was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.group_indicator)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Finds the inbox fragment among MainActivity's support fragments; the refresh test calls its
     * onRefresh directly.
     */
    MessagesFragment fragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessagesFragment) {
                return (MessagesFragment) f;
            }
        }
        throw new AssertionError("no inbox");
    }
}
