/*
 * Shows the comments of one conversation in a list and lets the user add one through a
 * send-message dialog. onCreateView reads the conversation id from the arguments under
 * "key-conversation-id" and builds the adapter for it; if no id is supplied, the hosting activity
 * is finished instead. While resumed, the fragment is registered on the shared event bus. Either
 * conversation event whose id matches makes the adapter refetch and the list redraw. Becoming
 * visible to the user sends a "Conversation" screen view to analytics.
 */
package com.renlezo.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;
import com.renlezo.App;
import com.renlezo.R;
import com.renlezo.adapter.ConversationAdapter;
import com.renlezo.bus.BusProvider;
import com.renlezo.model.Conversation;
import com.renlezo.view.dialog.SendMessageDialogFragment;
import com.renlezo.warehouse.ConversationWarehouse;

public class ConversationFragment extends Fragment {

    private static final String TAG_MESSAGE_DIALOG = "tag-send-message-dialog";
    /**
     * Default for the argument lookup; -1 means no id was passed.
     */
    private static final long INVALID_CONVERSATION_ID = -1;
    @InjectView(R.id.lv_conversation_comment_container)
    public ListView viewCommentList;
    private long mConversationId;
    private ConversationAdapter mConversationAdapter;

    @Subscribe
    public void onConversationChange(Conversation conversation) {
        // Only events for the conversation shown here trigger a reload. The adapter refetches
        // before notifyDataSetChanged so the redraw sees the new data.
        if (conversation.getId().equals(mConversationId)) {
            mConversationAdapter.fetchConversation();
            mConversationAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onConversationChange(ConversationWarehouse.Events.StoredConversation event) {
        final Conversation conversation = event.getData();
        // Same id filter as above, for a conversation the warehouse has just stored.
        if (conversation.getId().equals(mConversationId)) {
            mConversationAdapter.fetchConversation();
            mConversationAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Tracker t = ((App) App.getContext()).getTracker(App.TrackerName.APP_TRACKER);

            // Set screen name.
            t.setScreenName("Conversation");

            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View viewFragmentRoot = inflater.inflate(R.layout.fragment_conversation, container, false);
        ButterKnife.inject(this, viewFragmentRoot);
        // Read here rather than in onCreate, so the adapter is rebuilt for this id each time the
        // view is created.
        mConversationId = getArguments().getLong("key-conversation-id", INVALID_CONVERSATION_ID);

        // With no id, mConversationAdapter stays null and the activity is closed rather than
        // showing an empty list.
        if (mConversationId == INVALID_CONVERSATION_ID) {
            Crashlytics.log("ERROR: Missing conversation ID.");
            getActivity().finish();
        }
        else {
            mConversationAdapter = new ConversationAdapter(viewCommentList, mConversationId);
            viewCommentList.setAdapter(mConversationAdapter);
        }

        return viewFragmentRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only from onResume to onPause, so events posted while paused do not
        // refresh the list.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.conversation_fragment, menu);
    }

    @OnClick(R.id.b_add_comment)
    public void addComment() {
        Bundle bundle = new Bundle();
        // The dialog takes the id under "conversation-id", not the "key-conversation-id" key this
        // fragment reads.
        bundle.putLong("conversation-id", mConversationId);
        DialogFragment dialog = new SendMessageDialogFragment();
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(), TAG_MESSAGE_DIALOG);
    }
}
