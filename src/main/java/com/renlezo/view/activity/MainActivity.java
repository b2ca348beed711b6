/*
 * Hosts the app's four main sections (timeline, map, friends and messages) as pages of a ViewPager
 * kept in step with action bar tabs, after first finishing if authentication fails. It also
 * answers two dialogs. Friendship add and update requests go to the friend warehouse with a
 * listener that toasts the outcome. A message to a handle first creates a conversation, and once
 * the server returns it, the listener stores it, posts the message and opens ConversationActivity.
 * A timeline result switches to the map page and later posts the returned moment on the event bus.
 * The selected page index survives recreation through the saved state.
 */
package com.renlezo.view.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renlezo.App;
import com.renlezo.R;
import com.renlezo.bus.BusEvents;
import com.renlezo.bus.BusProvider;
import com.renlezo.model.Conversation;
import com.renlezo.model.Friend;
import com.renlezo.model.FriendForUpload;
import com.renlezo.model.Friendship;
import com.renlezo.model.Moment;
import com.renlezo.model.PermissionGroup;
import com.renlezo.view.dialog.FriendshipDialog;
import com.renlezo.view.dialog.SendMessageDialogFragment;
import com.renlezo.view.fragment.FriendsFragment;
import com.renlezo.view.fragment.MessagesFragment;
import com.renlezo.view.fragment.MomentMapFragment;
import com.renlezo.view.fragment.TimelineFragment;
import com.renlezo.warehouse.Warehouse;

import java.util.ArrayList;
import java.util.Locale;

/** app's main activity */
public class MainActivity extends FragmentActivity
    implements ActionBar.TabListener, FriendshipDialog.Listener, SendMessageDialogFragment.SendMessageDialogFragmentListener {

    /**************
     CONSTANTS
     **************/
    private static final String KEY_SELECTED_TAB_ID = "selected_tab_id";

    /**************
     MEMBERS
     **************/
    private ActionBar mActionBar;
    /**
     * Held for the inner listeners, whose failure toast and conversation intent need a Context.
     */
    private Context mContext;
    private ViewPager mViewPager;

    /**************
     CALLBACKS
     **************/
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Runs after onCreate has built the pager, so the saved index can be applied; getInt
        // yields 0, the timeline page, if the key is missing.
        mViewPager.setCurrentItem(inState.getInt(KEY_SELECTED_TAB_ID), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only results for the timeline's request code are acted on; other results are left to
            // the framework's dispatch above.
            case TimelineFragment.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Focus on the Map Tab
                    mViewPager.setCurrentItem(1, true);
                    // Display a mini moment
                    final Moment moment = data.getParcelableExtra("key-moment-parcel");
                    // A Handler created on this thread runs the runnable one second later on the
                    // same thread, so the MapMoment event is posted after the switch to the map
                    // page rather than in the same call.
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.getInstance().post(new BusEvents.MapMoment(moment));
                        }
                    };
                    handler.postDelayed(r, 1000);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Warehouse.getInstance().checkAuthentication(this)) {
            finish();
        } else {
            mContext = this;
            // Set up the action bar.
            setContentView(R.layout.activity_root);
            mActionBar = getActionBar();
            assert mActionBar != null;
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // Fragment manager needed to manage creation and ViewPager synchronization
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Create the adapter that will return a fragment for each of the primary sections of the app.
            SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(fragmentManager);
            // Set up the ViewPager with the sections adapter.
            mViewPager = (ViewPager) findViewById(R.id.pager);
            // With four pages, a limit of 3 on each side keeps every page within reach of any
            // other, e.g. from page 0 pages 1 to 3 are all retained, so no section is torn down
            // while swiping.
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.setAdapter(pagerAdapter);
            // When swiping between different sections, select the corresponding tab.
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Tab index and page index must match: the tabs below are added in the same
                    // order as the adapter's fragments, and onTabSelected maps back the same way.
                    mActionBar.setSelectedNavigationItem(position);
                }
            });

            // For each of the sections in the app, add a tab to the action bar.
            mActionBar.addTab(mActionBar.newTab().setText(R.string.tab_title_timeline).setTabListener(this));
            mActionBar.addTab(mActionBar.newTab().setText(R.string.tab_title_map).setTabListener(this));
            mActionBar.addTab(mActionBar.newTab().setText(R.string.tab_title_friends).setTabListener(this));
            mActionBar.addTab(mActionBar.newTab().setText(R.string.tab_title_messages).setTabListener(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register in onResume, so the activity receives bus events only while
        // resumed.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onRestoreInstanceState to reselect this page.
        outState.putInt(KEY_SELECTED_TAB_ID, mViewPager.getCurrentItem());
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
        // When the given tab is selected, switch to the corresponding page in the ViewPager
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {}

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {}

    /** FriendshipDialog.Listener callbacks */
    @Override
    public void onAddFriend(String handle, PermissionGroup permissionGroup) {
        // The request carries the handle and the permission group's id, while the listener keeps
        // the group itself so its name can appear in the toast.
        FriendForUpload newFriend = new FriendForUpload(handle, permissionGroup.getId());
        Warehouse.getInstance().getFriendWarehouse().postFriend(newFriend,
                new PostFriendListener(handle, permissionGroup));
    }

    @Override
    public void onUpdateFriend(Friend friend, PermissionGroup permissionGroup) {
        // Only the existing friend's handle is sent with the new group id; the Friend overload of
        // the listener picks the change-of-group messages.
        FriendForUpload updatedFriend = new FriendForUpload(friend.getHandle(), permissionGroup.getId());
        Warehouse.getInstance().getFriendWarehouse().updateFriend(updatedFriend,
                new PostFriendListener(friend, permissionGroup));
    }

    /** SendMessageDialogFragmentListener */
    @Override
    public void onSendMessageToHandle(String toHandle, String messageText) {
        // The message text is not sent yet; the listener keeps it and posts it once the server
        // returns the new conversation.
        Warehouse.getInstance().getConversationWarehouse().postConversation(toHandle,
                new PostConversationListener(messageText));
    }
    @Override
    public void onSendMessageToConversation(Long conversationId, String messageText) {
        // Doesn't apply in this activity
    }

    /**************
     INNER CLASS
     **************/
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Filled once in the constructor, so getItem hands out these same instances instead of
         * creating new ones per call.
         */
        ArrayList<Fragment> mFragments = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            // Order sets the page index: 0 timeline, 1 map, 2 friends, 3 messages, matching the
            // tabs and the map index used in onActivityResult.
            mFragments.add(new TimelineFragment());
            mFragments.add(new MomentMapFragment());
            mFragments.add(new FriendsFragment());
            mFragments.add(new MessagesFragment());
        }

        /**
         * Every page receives the same intent extras bundle as arguments; getExtras returns null
         * when the intent has none, and the fragments then get no arguments.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = mFragments.get(position);
            // Read extras passed into this Activity
            Bundle args = getIntent().getExtras();
            // Pass extras from activity to fragments
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Always 4, the number of fragments added in the constructor.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // Stays null for any position outside 0 to 3.
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.title_activity_timeline).toUpperCase(l);
                    break;
                case 1:
                    title = getString(R.string.title_activity_map).toUpperCase(l);
                    break;
                case 2:
                    title = getString(R.string.title_activity_friends_list).toUpperCase(l);
                    break;
                case 3:
                    title = getString(R.string.title_activity_message_list).toUpperCase(l);
                    break;
            }
            return title;
        }
    }

    /**************
     INNER CLASSES
     **************/
    private class PostConversationListener implements RequestListener<Conversation> {

        /**
         * The text typed in the dialog, held until a conversation exists to post it to.
         */
        private String mMessageText;

        public PostConversationListener(String messageText) {
            mMessageText = messageText;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // No comment is posted when the conversation can't be created, so the typed text is
            // dropped.
            Toast.makeText(mContext, "Can't create new conversation.", Toast.LENGTH_SHORT).show();
        } //@end onRequestFailure

        @Override
        public void onRequestSuccess(Conversation newConversation) {
            // Store new conversation in the database
            newConversation.store();

            // Post comment to the new conversation
            Warehouse.getInstance().getConversationWarehouse().postComment(mMessageText, newConversation.getId());

            // Navigate to new conversation
            Intent intent = new Intent(mContext, ConversationActivity.class);

            // Same key ConversationActivity reads in onCreate to load the conversation.
            intent.putExtra("key-conversation-id", newConversation.getId());
            startActivity(intent);
        } //@end onRequestSuccess

    } //@end class PostConversationListener

    /**
     * Reports the outcome of adding a friend or changing a friend's group; which of the two
     * depends only on the constructor used.
     */
    private class PostFriendListener implements RequestListener<Friendship> {

        Friend mFriend;
        String mHandle;
        PermissionGroup mPermissionGroup;
        /**
         * Both constructors overwrite these defaults, so the placeholder text never reaches a
         * toast from the shown code.
         */
        String mToastSuccessString = "ERR missing toast success string";
        String mToastFailureString = "ERR missing toast failure string";

        private PostFriendListener(Friend friend, PermissionGroup permissionGroup) {
            // Delegates first, which stores the handle and group and sets the add messages; the
            // lines after it then replace those messages with the change wording.
            this(friend.getHandle(), permissionGroup);
            mFriend = friend;
            mToastSuccessString = "%s changed to your %s";
            mToastFailureString = "Couldn't change %s to your %s.";
        }
        private PostFriendListener(String handle, PermissionGroup permissionGroup) {
            mHandle = handle;
            mPermissionGroup = permissionGroup;
            mToastSuccessString = "%s was added to your %s";
            mToastFailureString = "Couldn't add %s to your %s.";
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // Formats the handle first and the group name second, e.g. "Couldn't add h to your G."
            // for handle h and group G; the application context is used here, not the activity.
            Toast.makeText(App.getContext(),
                    String.format(mToastFailureString, mHandle, mPermissionGroup.getGroup()),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(Friendship friendship) {
            Toast.makeText(App.getContext(),
                    String.format(mToastSuccessString, mHandle, mPermissionGroup.getGroup()),
                    Toast.LENGTH_SHORT).show();
        }
    } //@end private class PostFriendListener

}
