/*
 * Seeds the server, signs in as ann and checks the timeline screen against the synced data. The
 * tests cover the row order and row contents, pull to refresh, and the filter dialog's tags, date,
 * Mine, Public, group toggles and Reset. They also check that tapping a row opens MomentActivity
 * with that moment's id. Each filter step opens the menu again and waits for a new dialog, applies
 * it with a dialog button, and then waits for the expected list.
 */
package com.renlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlezo.model.Moment;
import com.renlezo.view.activity.MainActivity;
import com.renlezo.view.activity.MomentActivity;
import com.renlezo.view.fragment.TimelineFragment;
import com.renlezo.warehouse.Warehouse;

import org.junit.Test;

import java.util.List;

public class TimelineTest extends Host {

    /** Waits for the first sync: the timeline and the friend that filters rely on. */
    void waitForSync(MainActivity main, String... timeline) {
        // Tests that open the filter dialog use this helper rather than waitForTimeline alone.
        waitForTimeline(main, timeline);
        waitFor("the friend stored", () -> Warehouse.getInstance().getFriendWarehouse().getFriends().size() == 1);
    }

    @Test
    public void openingSyncsAndListsVisibleMomentsNewestFirst() throws Exception {
        seed();
        MainActivity main = signIn("ann");
        // The seeded data gives three visible moments, listed newest first.
        waitForTimeline(main, "Street festival", "Hiking", "Breakfast with ann");

        ListView list = view(main, R.id.lv_timeline);
        // Passing null as convertView builds a fresh row. Row 1 is ann's "Hiking", which shows her
        // handle, its group "Friends" and its tag "outdoors".
        View own = list.getAdapter().getView(1, null, list);
        List<String> ownTexts = texts(own);
        assertTrue(ownTexts.toString(), ownTexts.containsAll(java.util.Arrays.asList("ann", "Hiking", "Friends", "outdoors")));
        // Row 2 is bob's moment: its permissions layout is hidden, while its tags and image are
        // shown.
        View friends = list.getAdapter().getView(2, null, list);
        assertEquals("bob", ((TextView) friends.findViewById(R.id.handle)).getText().toString());
        assertEquals(View.GONE, friends.findViewById(R.id.permissions_layout).getVisibility());
        assertTrue(texts(friends).containsAll(java.util.Arrays.asList("food", "morning")));
        assertEquals(View.VISIBLE, friends.findViewById(R.id.iv_image).getVisibility());
    }

    @Test
    public void pullToRefreshShowsNewMomentAndStopsSpinner() throws Exception {
        String[] tokens = seed();
        MainActivity main = signIn("ann");
        waitForTimeline(main, "Street festival", "Hiking", "Breakfast with ann");
        // "Snow" is dated later than every seeded moment, so after the refresh it heads the list.
        moment(tokens[1], "2026-12-05T09:00:00Z", "Snow", "\"winter\"", false, 0, "Family");

        SwipeRefreshLayout swipe = view(main, R.id.timeline_swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) fragment(main)).onRefresh();
        assertTrue(swipe.isRefreshing());
        waitForTimeline(main, "Snow", "Street festival", "Hiking", "Breakfast with ann");
        waitFor("the spinner to stop", () -> !swipe.isRefreshing());
    }

    @Test
    public void filterShowsMatchingMomentsAndResetShowsAll() throws Exception {
        seed();
        MainActivity main = signIn("ann");
        waitForSync(main, "Street festival", "Hiking", "Breakfast with ann");

        // Clicking the filter menu item opens the filter form as an AlertDialog.
        shadowOf(main).clickMenuItem(R.id.menu_action_filter);
        waitFor("the filter form", () -> dialog() != null);
        android.app.AlertDialog form = (android.app.AlertDialog) dialog();
        ((TextView) form.findViewById(R.id.et_tags)).setText("food");
        // The positive button applies the tag "food", which leaves only "Breakfast with ann".
        press(form, DialogInterface.BUTTON_POSITIVE);
        waitForTimeline(main, "Breakfast with ann");

        shadowOf(main).clickMenuItem(R.id.menu_action_filter);
        // The test waits for a dialog other than form, because the earlier dialog may still be the
        // one returned.
        waitFor("the filter form", () -> dialog() != null && dialog() != form);
        // The neutral button resets the filter, and all three moments come back.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        waitForTimeline(main, "Street festival", "Hiking", "Breakfast with ann");
    }

    @Test
    public void filterByDatePickedAndOwnPublicAndGroupFlags() throws Exception {
        String[] tokens = seed();
        // The stranger's moment is public and has no groups.
        moment(tokens[2], "2026-12-05T09:00:00Z", "Concert", "", true, 0);
        MainActivity main = signIn("ann");
        waitForSync(main, "Concert", "Street festival", "Hiking", "Breakfast with ann");
        // The first filter was made before the groups were synced, and so does not restrict by
        // user (MomentFilter.mNoPermissionGroups); Reset makes one that knows them, which keeps
        // the stranger's public moment while Public is on.
        shadowOf(main).clickMenuItem(R.id.menu_action_filter);
        waitFor("the filter form", () -> dialog() != null);
        android.app.AlertDialog first = (android.app.AlertDialog) dialog();
        press(first, DialogInterface.BUTTON_NEUTRAL);
        waitForTimeline(main, "Concert", "Street festival", "Hiking", "Breakfast with ann");

        shadowOf(main).clickMenuItem(R.id.menu_action_filter);
        waitFor("the filter form", () -> dialog() != null && dialog() != first);
        android.app.AlertDialog form = (android.app.AlertDialog) dialog();
        click(form.findViewById(R.id.b_date_after));
        // Only the year in the button's text is checked after the date is picked.
        pickDate(2026, 11, 2);
        assertTrue(((TextView) form.findViewById(R.id.b_date_after)).getText().toString().contains("2026"));
        ((android.widget.ToggleButton) form.findViewById(R.id.toggle_mine)).setChecked(false);
        ((android.widget.CompoundButton) form.findViewById(R.id.s_public)).setChecked(false);
        press(form, DialogInterface.BUTTON_POSITIVE);
        // With the date set, Mine off and Public off, only "Street festival" is left.
        waitForTimeline(main, "Street festival");

        shadowOf(main).clickMenuItem(R.id.menu_action_filter);
        waitFor("the filter form", () -> dialog() != null && dialog() != form);
        android.app.AlertDialog again = (android.app.AlertDialog) dialog();
        ((android.widget.ToggleButton) again.findViewById(R.id.toggle_mine)).setChecked(true);
        android.view.ViewGroup groups = again.findViewById(R.id.ll_permission_groups_container);
        for (int i = 0; i < groups.getChildCount(); i++) {
            android.widget.ToggleButton group = (android.widget.ToggleButton) groups.getChildAt(i);
            // As tall as the Mine toggle, so that the group's name is not cut off.
            assertEquals(group.getTextOn().toString(), again.findViewById(R.id.toggle_mine).getHeight(), group.getHeight());
            // Friends is left unchecked and every other group is checked; with Mine back on, this
            // leaves only "Hiking".
            group.setChecked(!group.getTextOn().equals("Friends"));
        }
        press(again, DialogInterface.BUTTON_POSITIVE);
        waitForTimeline(main, "Hiking");
    }

    @Test
    public void tappingMomentOpensMomentScreen() throws Exception {
        seed();
        MainActivity main = signIn("ann");
        waitForTimeline(main, "Street festival", "Hiking", "Breakfast with ann");
        ListView list = view(main, R.id.lv_timeline);
        // The model is read before the click so that its id can be compared with the extra.
        Moment moment = (Moment) list.getAdapter().getItem(2);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        waitFor("the moment screen", () -> front() instanceof MomentActivity);
        // The moment's id travels as the long extra "key-moment-id"; the default 0 makes a missing
        // extra fail.
        assertEquals(moment.getId().longValue(), front().getIntent().getLongExtra("key-moment-id", 0));
        assertFalse(front().isFinishing());
    }

    /**
     * Finds the TimelineFragment among MainActivity's support fragments, and throws AssertionError
     * if there is none.
     */
    TimelineFragment fragment(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimelineFragment) {
                return (TimelineFragment) f;
            }
        }
        throw new AssertionError("no timeline");
    }
}
