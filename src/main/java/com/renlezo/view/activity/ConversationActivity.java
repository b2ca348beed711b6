/*
 * Shows one conversation, taking its id from the launching intent, and adds a mini moment view
 * when the intent also carries a moment id. On first creation the conversation and mini moment
 * fragments are each committed into their own container; on recreation the fragment manager
 * restores them instead. Messages sent from the send dialog go to the conversation warehouse as
 * comments, and the home button closes the activity.
 */
package com.renlezo.view.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.renlezo.R;
import com.renlezo.view.dialog.SendMessageDialogFragment;
import com.renlezo.view.fragment.ConversationFragment;
import com.renlezo.view.fragment.MiniMomentFragment;
import com.renlezo.warehouse.Warehouse;

/**
 * Activity displays a Conversation with a Friend or Comment column for a Moment
 */
public class ConversationActivity extends FragmentActivity
    implements SendMessageDialogFragment.SendMessageDialogFragmentListener {

    /**
     * Sentinel that getLongExtra returns when an extra is absent; a moment id equal to it means no
     * mini moment is added.
     */
    private static Long DEFAULT_LONG = Long.MIN_VALUE;

    ConversationFragment mConversationFragment;
    MiniMomentFragment mMiniMomentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        if (!Warehouse.getInstance().checkAuthentication(this)) finish();

        // Setup
        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState != null) return;

        // ConversationFragment
        Long conversationId = getIntent().getLongExtra("key-conversation-id", DEFAULT_LONG);
        mConversationFragment = addConversationFragment(conversationId);

        // Show mini-moment if caller passes moment id
        Long momentId = getIntent().getLongExtra("key-moment-id", DEFAULT_LONG);
        // equals compares values, while == would compare references: getLongExtra's result is
        // boxed through Long.valueOf, which caches only -128 to 127, so two boxed Long.MIN_VALUE
        // objects are distinct.
        if (!momentId.equals(DEFAULT_LONG)) mMiniMomentFragment = addMiniMomentFragment(momentId);
    }

    /** SendMessageDialogFragmentListener */
    @Override
    public void onSendMessageToHandle(String toHandle, String messageText) {
    }
    @Override
    public void onSendMessageToConversation(Long conversationId, String messageText) {
        // The conversation id arrives from the dialog rather than from this activity's intent
        // extra.
        Warehouse.getInstance().getConversationWarehouse().postComment(messageText, conversationId);
    }

    /** Callbacks */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            // Returning true marks the Up click as handled; other items fall through to the
            // framework.
            case android.R.id.home:
                finish();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    /** Private */
    private ConversationFragment addConversationFragment(Long conversationId) {
        ConversationFragment conversationFragment = new ConversationFragment();
        Bundle args = new Bundle();
        // Passes the id under the same key the intent used; a missing extra arrives here as the
        // Long.MIN_VALUE sentinel.
        args.putLong("key-conversation-id", conversationId);
        conversationFragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // The messages fill the screen below the mini-moment's container, which stays empty
        // without a moment id.
        fragmentTransaction.add(R.id.conversation_fragment, conversationFragment);
        // commit schedules the transaction rather than running it at once, so the returned
        // fragment may not be attached yet when onCreate continues.
        fragmentTransaction.commit();
        return conversationFragment;
    }

    private MiniMomentFragment addMiniMomentFragment(Long momentId) {
        MiniMomentFragment miniMomentFragment = MiniMomentFragment.newInstance(momentId);
        Bundle args = new Bundle();
        args.putLong("key-moment-id", momentId);
        miniMomentFragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.add(R.id.mini_moment_fragment, miniMomentFragment);
        fragmentTransaction.commit();
        return miniMomentFragment;
    }
}
