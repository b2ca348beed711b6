/*
 * Lists the user's conversations as an inbox. Tapping a row opens ConversationActivity with that
 * conversation's id and moment id, and a long-press context menu deletes a conversation through
 * the conversation warehouse. Pull-to-refresh asks the warehouse to sync. Stored or deleted
 * conversation events, received only while resumed, stop the spinner and reinitialise the adapter,
 * which also happens in onCreateView and on each resume.
 */
package com.renlezo.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;
import com.renlezo.App;
import com.renlezo.R;
import com.renlezo.adapter.MessagesAdapter;
import com.renlezo.bus.BusProvider;
import com.renlezo.view.activity.ConversationActivity;
import com.renlezo.warehouse.ConversationWarehouse;
import com.renlezo.warehouse.Warehouse;

public class MessagesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final String KEY_LIST_POSITION = "list-position";
    private static final String KEY_LIST_POSITION_OFFSET = "list-position-offset";
    private ListView viewMessageList;
    private MessagesAdapter mMessagesAdapter;
    private SwipeRefreshLayout mRefreshLayout;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Tracker t = ((App) App.getContext()).getTracker(App.TrackerName.APP_TRACKER);

            // Set screen name.
            t.setScreenName("Inbox");

            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root,
                             Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_message_list, root,
                false);

        viewMessageList = (ListView) rootView
                .findViewById(R.id.message_list_container);

        mMessagesAdapter = new MessagesAdapter(getActivity());
        viewMessageList.setAdapter(mMessagesAdapter);
        // Makes a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(viewMessageList);
        mMessagesAdapter.init();

        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.messages_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Item clicks are attached in onStart, once onCreateView has set viewMessageList.
        setHasOptionsMenu(true);
        viewMessageList.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        // Reloads on every resume to pick up changes made while paused, since bus events are not
        // delivered then.
        mMessagesAdapter.init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Records the first visible row and its pixel offset from the list top. For example, row 5
        // scrolled 30 px up gives position 5 and offset -30.
        int position = viewMessageList.getFirstVisiblePosition();
        View topItem = viewMessageList.getChildAt(0);
        // With no rows on screen, getChildAt(0) is null and the offset falls back to 0.
        int offset = (topItem == null) ? 0 : topItem.getTop();

        outState.putInt(KEY_LIST_POSITION, position);
        outState.putInt(KEY_LIST_POSITION_OFFSET, offset);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.messages_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The menu info comes from the list registered in onCreateView, so info.position indexes
        // the adapter directly.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean status;

        switch (itemId) {
            case R.id.context_menu_action_delete_conversation:
                // The list is not changed here. It reloads when the warehouse posts
                // ConversationDeleted.
                Warehouse.getInstance().
                        getConversationWarehouse().
                        deleteConversation(mMessagesAdapter.getItem(info.position));
                status = true;
                break;
            default:
                status = super.onContextItemSelected(item);
                break;
        }


        return status;
    }

    @Subscribe
    public void onDeletedConversation(ConversationWarehouse.Events.ConversationDeleted deleted) {
        // Stops the spinner whether or not a refresh was running, then reloads the list.
        mRefreshLayout.setRefreshing(false);
        mMessagesAdapter.init();
    }

    @Subscribe
    public void onStoredConversation(ConversationWarehouse.Events.StoredConversation conversation) {
        mRefreshLayout.setRefreshing(false);
        mMessagesAdapter.init();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Intent intent = new Intent(getActivity(), ConversationActivity.class);
        intent.putExtra("key-conversation-id", mMessagesAdapter.getItem(position).getId());
        // A Long here selects the Serializable overload of putExtra, so the receiver reads it as a
        // Serializable extra, which may be null.
        final Long conversationMomentId = mMessagesAdapter.getItem(position).getMomentId();
        intent.putExtra("key-moment-id", conversationMomentId);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Only starts a sync. The spinner is stopped later by a stored or deleted conversation
        // event.
        Warehouse.getInstance().getConversationWarehouse().sync();
    }
}
