/*
 * Exercises the friends tab end to end. Each test seeds users, friendships and requests through
 * the server API, signs in through the real login form, opens the tab and then acts through its
 * menu, cells and dialogs. Results are checked twice: on screen, by polling the grid until it
 * matches, and on the server, by reading the friends lists back. The helpers read the grid in two
 * ways, through its adapter for content and through its laid-out children for views to click. When
 * a wait times out they fail with what the grid showed.
 */
package com.renlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonElement;
import com.squareup.otto.Subscribe;
import com.renlezo.bus.BusProvider;
import com.renlezo.view.activity.ConversationActivity;
import com.renlezo.view.activity.MainActivity;
import com.renlezo.view.fragment.FriendsFragment;
import com.renlezo.warehouse.FriendWarehouse;
import com.renlezo.warehouse.Warehouse;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FriendsTest extends Host {

    /** Signs in and opens the friends tab. */
    MainActivity friendsTab(String handle) {
        MainActivity main = signIn(handle);
        // Tab index 2 is the third tab, the one holding the friends grid.
        main.getActionBar().setSelectedNavigationItem(2);
        // The pager scrolls to the page on the looper's clock.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The current user's handle showing is taken as the sign that the tab has loaded.
        waitFor("the friends tab", () -> this.<TextView>view(main, R.id.tv_current_user_handle).isShown());
        return main;
    }

    /** Each friend cell's handle, full name and group, by handle. */
    List<List<String>> cells(MainActivity main) {
        GridView grid = view(main, R.id.gv_friend_container);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells are built from the adapter with no recycled view, so rows that are not laid
            // out on screen are included too.
            View cell = grid.getAdapter().getView(i, null, grid);
            out.add(texts(cell));
        }
        // The two lists (friends, requests) are stored in whatever order their answers come.
        out.sort(java.util.Comparator.comparing(Object::toString));
        return out;
    }

    void waitForCells(MainActivity main, List<?>... cells) {
        try {
            // Each argument is one expected cell, and the wait holds only when the sorted grid
            // equals them in count and order.
            waitFor("cells " + Arrays.toString(cells), () -> cells(main).equals(Arrays.asList(cells)));
        } catch (AssertionError e) {
            // Rebuilds the cells once more so the failure names what the grid shows at timeout.
            throw new AssertionError(e.getMessage() + ", shows " + cells(main));
        }
    }

    /** The cell of the grid that shows the handle, as laid out. */
    View cell(MainActivity main, String handle) {
        // Unlike cells, this searches laid-out children, because only a view attached to the grid
        // can take clicks and long clicks.
        GridView grid = view(main, R.id.gv_friend_container);
        waitFor("the cell of " + handle, () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (texts(grid.getChildAt(i)).contains(handle)) {
                    return true;
                }
            }
            return false;
        });
        // Searches again once the wait has succeeded, and returns the first child whose texts
        // contain the handle.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(handle)) {
                return grid.getChildAt(i);
            }
        }
        // Only reached if the cell left the layout between the wait and this search.
        throw new AssertionError();
    }

    /** Waits for the friendship dialog, types the handle (when given) and picks the group. */
    android.app.AlertDialog friendshipDialog(String handle, String group) {
        // dialog() yields only a dialog that is still showing, so an earlier closed one does not
        // count.
        waitFor("the friendship dialog", () -> dialog() != null);
        android.app.AlertDialog form = (android.app.AlertDialog) dialog();
        // A null handle leaves the handle field as the dialog filled it, as when confirming or
        // moving an existing friend.
        if (handle != null) {
            ((TextView) form.findViewById(R.id.et_handle)).setText(handle);
        }
        Spinner spinner = form.findViewById(R.id.s_permission_groups);
        // Group names must match exactly. With no match the spinner keeps its current group, and
        // with several matches the last one wins.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(group)) {
                spinner.setSelection(i);
            }
        }
        // Lets the selection settle on the main looper before the caller presses a button.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return form;
    }

    FriendsFragment fragment(MainActivity main) {
        // Returns the first attached FriendsFragment and fails if none was added.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendsFragment) {
                return (FriendsFragment) f;
            }
        }
        throw new AssertionError("no friends tab");
    }

    List<String> friends(String token, String status) {
        List<String> out = new ArrayList<>();
        for (JsonElement f : api("GET", "/api/v1/friends?status=" + status, token, null).getAsJsonArray()) {
            // Each entry reads "handle:group", with "-" where the server sends no friendship, e.g.
            // "ann:-" for a request carl has not answered. The tests read status "1" after a
            // friendship is confirmed and "0" for an unanswered request.
            out.add(f.getAsJsonObject().get("handle").getAsString() + ":"
                    + (f.getAsJsonObject().get("friendship") == null ? "-" : f.getAsJsonObject().get("friendship").getAsString()));
        }
        return out;
    }

    @Test
    public void friendsTabShowsUserAndFriendsAndPullToRefreshFetchesChanges() throws Exception {
        String[] tokens = seed();
        String dave = signUp("dave");
        // dave, made after the seed, asks ann and puts her in his Work group, so ann sees a
        // request.
        api("POST", "/api/v1/friends", dave, "{\"friend\":{\"handle\":\"ann\",\"permission_group_id\":" + group(dave, "Work") + "}}");
        MainActivity main = friendsTab("ann");
        assertEquals("ann", this.<TextView>view(main, R.id.tv_current_user_handle).getText().toString());
        assertEquals("ann Doe", this.<TextView>view(main, R.id.tv_current_user_fullname).getText().toString());
        // An unanswered request shows "pending" where a friend's group would be.
        waitForCells(main, Arrays.asList("bob", "bob Doe", "Friends"), Arrays.asList("dave", "dave Doe", "pending"));
        ImageView avatar = view(main, R.id.iv_current_user_avatar);
        // Avatars load in the background, so each one is polled until a drawable is set.
        waitFor("the user's avatar", () -> avatar.getDrawable() != null);
        ImageView friendAvatar = cell(main, "bob").findViewById(R.id.iv_conversation_moment_avatar);
        waitFor("the friend's avatar", () -> friendAvatar.getDrawable() != null);

        api("POST", "/api/v1/friends", tokens[2], "{\"friend\":{\"handle\":\"ann\",\"permission_group_id\":" + group(tokens[2], "Family") + "}}");
        // Calls the refresh handler directly, as the swipe gesture would.
        fragment(main).onRefresh();
        waitForCells(main, Arrays.asList("bob", "bob Doe", "Friends"), Arrays.asList("carl", "carl Doe", "pending"),
                Arrays.asList("dave", "dave Doe", "pending"));
        // The refresh indicator must be cleared once the refreshed lists arrive.
        assertFalse(this.<SwipeRefreshLayout>view(main, R.id.friends_swipe_refresh).isRefreshing());
    }

    @Test
    public void addFriendSendsRequestAndShowsFriendOnceAccepted() throws Exception {
        String[] tokens = seed();
        MainActivity main = friendsTab("ann");
        waitForCells(main, Arrays.asList("bob", "bob Doe", "Friends"));

        shadowOf(main).clickMenuItem(R.id.menu_action_add_friend);
        press(friendshipDialog("carl", "Work"), DialogInterface.BUTTON_POSITIVE);
        waitFor("the toast", () -> "carl was added to your Work".equals(toast()));
        // carl sees ann's request with no friendship of his own yet.
        assertEquals(Arrays.asList("ann:-"), friends(tokens[2], "0"));

        // carl accepts through the API, and ann's grid then shows him in Work, the group she
        // picked.
        api("PUT", "/api/v1/friends/ann", tokens[2], "{\"friend\":{\"handle\":\"ann\",\"permission_group_id\":" + group(tokens[2], "Family") + "}}");
        fragment(main).onRefresh();
        waitForCells(main, Arrays.asList("bob", "bob Doe", "Friends"), Arrays.asList("carl", "carl Doe", "Work"));
    }

    @Test
    public void confirmRequestAndMoveFriendToAnotherGroup() throws Exception {
        String[] tokens = seed();
        api("POST", "/api/v1/friends", tokens[2], "{\"friend\":{\"handle\":\"ann\",\"permission_group_id\":" + group(tokens[2], "Family") + "}}");
        MainActivity main = friendsTab("ann");
        waitForCells(main, Arrays.asList("bob", "bob Doe", "Friends"), Arrays.asList("carl", "carl Doe", "pending"));

        // On a pending cell this button opens the friendship dialog, with no handle to type.
        click(cell(main, "carl").findViewById(R.id.b_send_message));
        press(friendshipDialog(null, "Family"), DialogInterface.BUTTON_POSITIVE);
        waitForCells(main, Arrays.asList("bob", "bob Doe", "Friends"), Arrays.asList("carl", "carl Doe", "Family"));
        assertEquals("carl changed to your Family", toast());
        // On the server, ann's friends now include both, each in the group she chose.
        assertEquals(Arrays.asList("bob:Friends", "carl:Family"), friends(tokens[0], "1"));

        // What the app's store holds for bob when the server's answer is announced.
        List<String> stored = new ArrayList<>();
        // The subscriber queries the app's database at the moment the event is posted, so it
        // records what was already stored by then.
        BusProvider.getInstance().register(new Object() {
            @Subscribe
            public void on(FriendWarehouse.Events.ReceivedFriendship answer) {
                try (Cursor row = Warehouse.getInstance().getDatabaseHelper().getReadableDatabase().rawQuery(
                        "select friendship from friends where handle = ?", new String[] {"bob"})) {
                    row.moveToFirst();
                    stored.add(row.getString(0));
                }
            }
        });
        // The long click opens the friendship dialog with the friend's current group selected,
        // which the next lines check.
        assertTrue(cell(main, "bob").performLongClick());
        waitFor("the friendship dialog", () -> dialog() != null);
        Spinner spinner = dialog().findViewById(R.id.s_permission_groups);
        assertEquals("Friends", spinner.getSelectedItem().toString());
        press(friendshipDialog(null, "Work"), DialogInterface.BUTTON_POSITIVE);
        waitForCells(main, Arrays.asList("bob", "bob Doe", "Work"), Arrays.asList("carl", "carl Doe", "Family"));
        assertEquals(Arrays.asList("bob:Work", "carl:Family"), friends(tokens[0], "1"));
        // Exactly one ReceivedFriendship event reached the subscriber, and by then bob's row
        // already held Work.
        assertEquals(Arrays.asList("Work"), stored);
    }

    @Test
    public void messageFriendStartsConversationAndOpensIt() throws Exception {
        String[] tokens = seed();
        MainActivity main = friendsTab("ann");
        waitForCells(main, Arrays.asList("bob", "bob Doe", "Friends"));

        // For a confirmed friend the same button opens a send dialog with the handle already
        // filled in.
        click(cell(main, "bob").findViewById(R.id.b_send_message));
        waitFor("the send dialog", () -> dialog() != null);
        android.app.AlertDialog send = (android.app.AlertDialog) dialog();
        assertEquals("bob", ((TextView) send.findViewById(R.id.et_to_handle)).getText().toString());
        ((TextView) send.findViewById(R.id.et_message_text)).setText("Lunch tomorrow?");
        press(send, DialogInterface.BUTTON_POSITIVE);

        // Waits for the conversation screen to show the sent text among its views.
        waitFor("the conversation screen", () -> front() instanceof ConversationActivity
                && texts(front().getWindow().getDecorView()).contains("Lunch tomorrow?"));
        JsonElement conversations = api("GET", "/api/v1/conversations", tokens[1], null);
        // bob, the receiver, sees a single conversation holding a single comment.
        assertEquals(1, conversations.getAsJsonArray().size());
        JsonElement comments = conversations.getAsJsonArray().get(0).getAsJsonObject().get("comments");
        assertEquals(1, comments.getAsJsonArray().size());
        assertEquals("Lunch tomorrow?", comments.getAsJsonArray().get(0).getAsJsonObject().get("text").getAsString());
        // The screen that opened is that conversation: its intent carries the server's id, and 0
        // if the extra is missing.
        assertEquals(conversations.getAsJsonArray().get(0).getAsJsonObject().get("id").getAsLong(),
                front().getIntent().getLongExtra("key-conversation-id", 0));
    }

    @Test
    public void inviteSharesInvitationWithInviteUrl() throws Exception {
        String[] tokens = seed();
        MainActivity main = friendsTab("ann");

        shadowOf(main).clickMenuItem(R.id.menu_action_invite_friend);
        // Peeking leaves the chooser intent queued instead of consuming it.
        Intent chooser = shadowOf(app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        String prefix = "Join me on RenleZo: " + app.getString(R.string.global_root_api_url) + "/invite/";
        assertTrue(text, text.startsWith(prefix));
        // The part after the prefix is base64url text. Decoded, it must read the user's id, a
        // colon and the SHA-256 hex of the email.
        String token = new String(BaseEncoding.base64Url().decode(text.substring(prefix.length())), StandardCharsets.US_ASCII);
        long annId = api("GET", "/api/v1/user", tokens[0], null).getAsJsonObject().get("id").getAsLong();
        assertEquals(annId + ":" + Hashing.sha256().hashString("ann@example.com", StandardCharsets.US_ASCII), token);
    }

    @Test
    public void addingUnknownHandleSaysSoAndStoresNothing() throws Exception {
        String[] tokens = seed();
        MainActivity main = friendsTab("ann");
        waitForCells(main, Arrays.asList("bob", "bob Doe", "Friends"));

        shadowOf(main).clickMenuItem(R.id.menu_action_add_friend);
        // nobody was never signed up, so the server refuses the request.
        press(friendshipDialog("nobody", "Friends"), DialogInterface.BUTTON_POSITIVE);
        waitFor("the toast", () -> "Couldn't add nobody to your Friends.".equals(toast()));
        assertEquals(Arrays.asList("bob:Friends"), friends(tokens[0], "1"));
        // No open request was left behind either.
        assertEquals(Arrays.asList(), friends(tokens[0], "0"));
        fragment(main).onRefresh();
        // After a refresh the grid still holds only bob.
        waitForCells(main, Arrays.asList("bob", "bob Doe", "Friends"));
    }
}
