/*
 * Binds the Warehouse friend list to rows showing handle, full name, friendship label and a round
 * avatar. The caller supplies three listeners, which the adapter only attaches. It tags both the
 * action button and the row with the Friend, so each listener can read from the view's tag which
 * friend was hit. A friendship id of -1 switches the button from messaging to confirming a pending
 * friend. update() rereads the Warehouse, update(List) takes a caller's list, and both redraw.
 */
package com.renlezo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renlezo.App;
import com.renlezo.R;
import com.renlezo.model.Friend;
import com.renlezo.view.transformation.CircleTransformation;
import com.renlezo.warehouse.Warehouse;

public class FriendsAdapter extends BaseAdapter implements ListAdapter {

    private Friend.List mFriends;
    private View.OnClickListener mMessageClickListener;
    private View.OnClickListener mPendingClickListener;
    private View.OnLongClickListener mEditLongClickListener;

    /**
     * The confirm listener is stored as the pending listener and runs for rows whose friendship id
     * is -1. The initial update() loads the list so getCount has data before the first display.
     */
    public FriendsAdapter(
            View.OnClickListener messageFriendClickListener,
            View.OnClickListener confirmFriendClickListener,
            View.OnLongClickListener editFriendLongClickListener
    ) {
        mMessageClickListener = messageFriendClickListener;
        mPendingClickListener = confirmFriendClickListener;
        mEditLongClickListener = editFriendLongClickListener;

        update();
    }

    public void update() {

        Warehouse warehouse = Warehouse.getInstance();
        Friend.List friends = warehouse.getFriendWarehouse().getFriends();
        update(friends);
    }

    /**
     * The list is held by reference, not copied, and notifyDataSetChanged makes the attached view
     * redraw from it.
     */
    public void update(Friend.List friends) {
        mFriends = friends;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFriends.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_friend, parent, false);
        }

        ViewGroup viewGroup = (ViewGroup) convertView;

        Friend friend = (Friend) getItem(position);

        assert viewGroup != null;

        TextView viewHandle = (TextView) viewGroup.findViewById(R.id.tv_handle);
        viewHandle.setText(friend.getHandle());

        TextView viewFullName = (TextView) viewGroup.findViewById(R.id.tv_full_name);
        viewFullName.setText(friend.getFullname());

        TextView viewFriendshipType = (TextView) viewGroup.findViewById(R.id.tv_friendship_type);
        viewFriendshipType.setText(friend.getFriendship());

        ImageView viewAvatar = (ImageView) viewGroup.findViewById(R.id.iv_conversation_moment_avatar);
        // The avatar URL is reached through nested getters on the profile picture, and
        // CircleTransformation crops the image round before it is set.
        String url = friend.getProfile_pic().getFile().getIphone_profile_pic().getUrl();

        Picasso.with(parent.getContext())
                .load(url)
                .transform(new CircleTransformation())
                .into(viewAvatar);

        final ImageButton viewMessageButton = (ImageButton) viewGroup.findViewById(R.id.b_send_message);
        // The tag is set on every bind because rows are recycled, so a listener reading it gets
        // the friend currently shown, not the one the view was first inflated for.
        viewMessageButton.setTag(friend);

        // Both branches set the image, description and listener, so a recycled row never keeps the
        // previous friend's button mode. Example: a row first bound to a pending friend (id -1)
        // and reused for a confirmed one switches to the chat icon and the message listener.
        if (friend.getFriendship_id() == -1) {
            viewMessageButton.setImageResource(R.drawable.ic_action_social_add_person);
            viewMessageButton.setContentDescription(App.getContext()
                    .getString(R.string.button_confirm_friend));
            viewMessageButton.setOnClickListener(mPendingClickListener);
        } else {
            viewMessageButton.setImageResource(R.drawable.ic_action_chat);
            viewMessageButton.setContentDescription(App.getContext()
                    .getString(R.string.button_message));
            viewMessageButton.setOnClickListener(mMessageClickListener);
        }

        // The long-press listener receives the row itself, so it reads the friend from this tag.
        viewGroup.setTag(friend);
        viewGroup.setOnLongClickListener(mEditLongClickListener);

        return viewGroup;
    }
}
