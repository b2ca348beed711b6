/*
 * Shows the user's friends in a grid under a header for the current user. From there the user can
 * message, confirm or edit a friend, add a friend, or invite people through a share chooser.
 * onCreate builds the adapter with three click listeners, and each listener reads the Friend from
 * the clicked view's tag. onStart then looks up the grid and header views through the activity and
 * fills them. While resumed, the fragment listens on the event bus. Stored friends update the
 * adapter, and a received friendship runs the same sync as pull-to-refresh.
 */
package com.renlezo.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.renlezo.App;
import com.renlezo.R;
import com.renlezo.adapter.FriendsAdapter;
import com.renlezo.bus.BusProvider;
import com.renlezo.model.Friend;
import com.renlezo.model.User;
import com.renlezo.view.dialog.FriendshipDialog;
import com.renlezo.view.dialog.SendMessageDialogFragment;
import com.renlezo.warehouse.FriendWarehouse;
import com.renlezo.warehouse.Warehouse;

public class FriendsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SEND_MESSAGE_DIALOG = "SendMessageDialog";
    private FriendsAdapter mFriendsAdapter;
    private User mCurrentUser;
    private GridView viewFriendGridLayout;
    private ImageView viewCurrentUserAvatarImage;
    private TextView viewCurrentUserHandle;
    private TextView viewCurrentUserFullname;
    private SwipeRefreshLayout mRefreshLayout;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Tracker t = ((App) App.getContext()).getTracker(
                    App.TrackerName.APP_TRACKER);

            // Set screen name.
            t.setScreenName("Friends");

            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The adapter is built once per fragment instance, not per view, so the same adapter is
        // reattached each time onStart runs.
        mFriendsAdapter = new FriendsAdapter(
                new FriendClickListener(),
                new ConfirmFriendClickListener(),
                new EditFriendClickListener()
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root,
                             Bundle bundle) {
        // Cached when the view is created. If it is null, onStart leaves the avatar, handle and
        // name views unfilled.
        mCurrentUser = Warehouse.getInstance().getCurrentUser();
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_friend_list, root,
                false);

        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.friends_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Found through the activity's view hierarchy rather than rootView, so these ids must be
        // attached and present there by the time onStart runs.
        viewFriendGridLayout = (GridView) getActivity().findViewById(R.id.gv_friend_container);
        viewFriendGridLayout.setAdapter(mFriendsAdapter);

        if (mCurrentUser != null) {
            // Attach the current user's Avatar image
            viewCurrentUserAvatarImage = (ImageView) getActivity().findViewById(R.id.iv_current_user_avatar);
            String avatarUrl = mCurrentUser.getSmallProfilePic();
            // Picasso loads the small avatar into the image view; the header shows it only when a
            // current user exists.
            Picasso.with(getActivity()).load(avatarUrl).into(viewCurrentUserAvatarImage);

            // Attach the current user's Handle
            viewCurrentUserHandle = (TextView) getActivity().findViewById(R.id.tv_current_user_handle);
            viewCurrentUserHandle.setText(mCurrentUser.getHandle());

            // Attach the current user's Full Name
            viewCurrentUserFullname = (TextView) getActivity().findViewById(R.id.tv_current_user_fullname);
            viewCurrentUserFullname.setText(mCurrentUser.getFullname());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        inflater.inflate(R.menu.friend_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean status;

        // The two handled items return true to consume the selection. Any other item goes to the
        // default handling.
        switch (itemId) {
            case R.id.menu_action_add_friend:
                FriendshipDialog editRelationshipDialog = FriendshipDialog.newInstance(getActivity());
                editRelationshipDialog.show(getFragmentManager(), "FriendshipDialog");
                status = true;
                break;
            case R.id.menu_action_invite_friend:
                inviteFriend();
                status = true;
                break;
            default:
                status = super.onOptionsItemSelected(item);
                break;
        }

        return status;
    }

    private void inviteFriend() {
        // Reads the current user fresh from the Warehouse rather than using the mCurrentUser
        // cached in onCreateView.
        String inviteUrl = Warehouse.getInstance().getCurrentUser().getInviteUrl();

        final Intent intent = new Intent(Intent.ACTION_SEND);
        final Intent intentChooser;

        // Sends plain text. FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET clears the chosen target activity
        // from this task when the task is reset from the launcher.
        intent.setType("text/plain").addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.template_invite_subject));
        // The invite URL is formatted into the plain-text body, the HTML body and the chooser
        // title.
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.template_invite_text, inviteUrl));
        intent.putExtra(Intent.EXTRA_HTML_TEXT, getResources().getString(R.string.template_invite_html_text, inviteUrl));

        // Wrapping the intent in a chooser makes the user pick a sharing app each time instead of
        // using a default.
        intentChooser = Intent.createChooser(intent, getResources().getString(R.string.template_invite_chooser_title, inviteUrl));

        startActivity(intentChooser);
    }

    /**
     * On a tap, opens the send-message dialog addressed to the tagged friend's handle, passed
     * under "to-handle".
     */
    private class FriendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Friend friend = (Friend) view.getTag();

            DialogFragment fragment = new SendMessageDialogFragment();

            Bundle bundle = new Bundle();
            bundle.putString("to-handle", friend.getHandle());
            fragment.setArguments(bundle);

            fragment.show(getActivity().getSupportFragmentManager(), SEND_MESSAGE_DIALOG);
        }
    }

    /**
     * Opens the friendship dialog for the tagged friend so a pending request can be confirmed.
     */
    private class ConfirmFriendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Friend friend = (Friend) view.getTag();
            FriendshipDialog editRelationshipDialog = FriendshipDialog.newInstance(getActivity(), friend);
            editRelationshipDialog.show(getFragmentManager(), "FriendshipDialog");
        }
    }

    /**
     * A long press opens the same friendship dialog. Returning true consumes the press so no
     * ordinary click follows.
     */
    private class EditFriendClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            Friend friend = (Friend) view.getTag();
            FriendshipDialog editRelationshipDialog = FriendshipDialog.newInstance(getActivity(), friend);
            editRelationshipDialog.show(getFragmentManager(), "FriendshipDialog");
            return true;
        }

    }

    @Subscribe
    public void onFriendsStored(FriendWarehouse.Events.StoredFriends data) {
        // Called while resumed whenever the friend warehouse stores friends, so the grid picks up
        // the new data.
        mFriendsAdapter.update();
    }

    @Subscribe
    public void refresh(FriendWarehouse.Events.ReceivedFriendship friendship) {
        // Reuses the pull-to-refresh path, so a new friendship causes a full friend sync.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        Warehouse.getInstance().getFriendWarehouse().sync();
        // The spinner stops as soon as sync() returns. New grid content arrives separately through
        // onFriendsStored.
        mRefreshLayout.setRefreshing(false);
    }
}
