/*
 * Shows one moment in two tabbed pages, its details and its conversation, giving each page
 * fragment the launching intent's extras as arguments. The action bar tabs and the ViewPager
 * follow each other by index, and a boolean extra can open the conversation tab first. Dialog
 * callbacks send new comment or chat threads and replies to the conversation warehouse. A delete
 * request from the detail fragment asks for confirmation before deleting the moment and closing
 * the activity.
 */
package com.renlezo.view.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.renlezo.R;
import com.renlezo.bus.BusProvider;
import com.renlezo.model.Moment;
import com.renlezo.view.dialog.CreateConversationDialogFragment;
import com.renlezo.view.dialog.SendMessageDialogFragment;
import com.renlezo.view.fragment.MomentConversationFragment;
import com.renlezo.view.fragment.MomentDetailFragment;
import com.renlezo.warehouse.ConversationWarehouse;
import com.renlezo.warehouse.Warehouse;

import java.util.ArrayList;
import java.util.Locale;

public class MomentActivity extends FragmentActivity implements ActionBar.TabListener,
        CreateConversationDialogFragment.CreateConversationListener, SendMessageDialogFragment.SendMessageDialogFragmentListener,
        MomentDetailFragment.MomentDeleteListener {

    // Intent extra boolean
    public static final String KEY_FOCUS_CONVERSATION = "focus:conversation";

    Context mContext;
    private ActionBar mActionBar;
    private ViewPager mViewPager;
    private MomentPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check user is logged in
        if (!Warehouse.getInstance().checkAuthentication(this)) finish();
        mContext = this;
        super.setContentView(R.layout.activity_moment);

        // Initialize the action bar.
        mActionBar = getActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Up navigation is handled in onOptionsItemSelected by finishing.
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new MomentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting the tab triggers onTabSelected, which moves the pager to the same
                // index, keeping both views in step.
                mActionBar.setSelectedNavigationItem(position);
            }
        });

        // add fragment tabs
        mActionBar.addTab(mActionBar.newTab().setText(R.string.tab_title_moment).setTabListener(this));
        // Tabs are added in the adapter's page order, so tab 0 is the detail page and tab 1 the
        // conversation page.
        mActionBar.addTab(mActionBar.newTab().setText(R.string.tab_title_conversation).setTabListener(this));

        // focus the conversation tab if the caller asked for it
        boolean focusConversation = this.getIntent().getBooleanExtra(KEY_FOCUS_CONVERSATION, false);
        if (focusConversation) {
            // Selecting tab 1 routes through onTabSelected to show the conversation page; without
            // the extra, getBooleanExtra returns false and the first tab added stays selected.
            mActionBar.setSelectedNavigationItem(1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with register in onResume so bus events reach the activity only while resumed.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    /**************
     Action bar handlers
     **************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                // true consumes the Up click; other items go to the framework.
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    /**************
     tab handlers
     **************/
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**************
     CreateConversationDialogFragment handler
     **************/
    @Override
    public void onCreateConversation(Bundle args, String commentText) {
        // The dialog passes the moment id and thread type in its own arguments bundle; absent keys
        // read as 0.
        Long momentId = args.getLong("key-moment-id");
        int conversationType = args.getInt("key-conversation-type");
        ConversationWarehouse cw = Warehouse.getInstance().getConversationWarehouse();

        // Send new comment or chat
        switch (conversationType) {
            case CreateConversationDialogFragment.TYPE_COMMENT_THREAD:
                cw.newCommentThread(momentId, commentText);
                break;
            // Only the chat case shows a toast, a long one about finding the new conversation in
            // the inbox.
            case CreateConversationDialogFragment.TYPE_CHAT_BY_LOCATION:
                cw.newChatThread(momentId, commentText);
                Toast.makeText(MomentActivity.this, R.string.toast_find_new_conversation_in_inbox,
                        Toast.LENGTH_LONG).show();
                break;
            default:
                // An unknown type sends nothing and is only logged to Crashlytics.
                Crashlytics.log("Can't create conversation of unknown type!");
                break;
        }

    }

    /** SendMessageDialogFragmentListener */
    @Override
    public void onSendMessageToHandle(String toHandle, String messageText) {
    }
    @Override
    public void onSendMessageToConversation(Long conversationId, String messageText) {
        // Replies go straight to the warehouse, with the message text first and the conversation
        // id second.
        Warehouse.getInstance().getConversationWarehouse().postComment(messageText, conversationId);
    }

    @Override
    public void onDeleteMoment(final Moment moment) {
        // Nothing is deleted until the positive button is pressed; cancelling only dismisses the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(MomentActivity.this);
        builder.setMessage(R.string.dialog_are_you_sure_delete_moment)
                .setPositiveButton(R.string.button_label_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Warehouse.getInstance().getMomentWarehouse().deleteMoment(moment);
                        // The activity closes right after the delete call, without waiting for any
                        // result from it.
                        MomentActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.button_label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {}
                });
        builder.create().show();
    }

    /**************
     INNER CLASS
    **************/
    class MomentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Both fragments are created with the adapter, so getItem and
         * getMomentConversationFragment hand out the same instances.
         */
        private MomentDetailFragment mDetailFragment = new MomentDetailFragment();
        private MomentConversationFragment mConversationFragment = new MomentConversationFragment();
        ArrayList<Fragment> mFragments = new ArrayList<>();

        public MomentPagerAdapter(FragmentManager fm) {
            super(fm);
            // create fragments here
            mFragments.add(mDetailFragment);
            mFragments.add(mConversationFragment);
        }

        /**
         * Every page gets the whole extras bundle, including KEY_FOCUS_CONVERSATION, or null if
         * the intent carries no extras.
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
            // Always 2: detail, then conversation.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            String s;
            switch (position) {
                case 0:
                    s = getString(R.string.fragment_page_title_moment_fragment).toUpperCase(l);
                    break;
                case 1:
                    s = getString(R.string.fragment_page_title_conversation_fragment).toUpperCase(l);
                    break;
                default:
                    // Shown for any position other than 0 and 1.
                    s = "TITLE ERROR";
                    break;
            }
            return s;
        }

        /**
         * Returns the instance placed at page 1, so callers reach the conversation page's fragment
         * without a lookup.
         */
        public MomentConversationFragment getMomentConversationFragment() {
            return mConversationFragment;
        }
    }
}
