/*
 * Shows the comments of one conversation as list rows, reading the conversation from the Warehouse
 * singleton by id. The constructor fetches it once. After that, as an Observer, the adapter
 * refetches and redraws only when a notification carries this conversation's id. Each row shows
 * the commenter's handle, the comment text and a Picasso-loaded avatar, with placeholders when a
 * comment has no user.
 */
package com.renlezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.renlezo.App;
import com.renlezo.R;
import com.renlezo.model.Comment;
import com.renlezo.model.Conversation;
import com.renlezo.warehouse.Warehouse;

import java.util.Observable;
import java.util.Observer;

public class ConversationAdapter extends BaseAdapter implements ListAdapter, Observer {

    private Conversation mConversation;
    private Long mConversationId;
    private Context mContext;

    /**
     * The list is used only for its Context, which later inflates rows and feeds Picasso. The
     * conversation is loaded right away so the count and items exist before the first draw.
     */
    public ConversationAdapter(AdapterView<?> list, Long conversation_id) {

        mContext = list.getContext();
        mConversationId = conversation_id;

        fetchConversation();
    }

    @Override
    public int getCount() {
        return mConversation.getComments().size();
    }

    @Override
    public Comment getItem(int position) {

        // Position indexes the comment collection in its iteration order, copying it to an array
        // on each call.
        return (Comment) mConversation.getComments().toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflation happens only when no recycled row is supplied; a recycled row keeps its old
        // text and image until the setters below overwrite them.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_comment, parent, false);
        }

        ViewGroup comment_container = (ViewGroup) convertView;
        final Comment comment = mConversation.getComment(position);

        final boolean userExists = comment.getUser() != null;

        // A comment without a user is recorded in Crashlytics with its conversation and comment
        // ids, then still drawn with a placeholder handle and image rather than skipped.
        if (!userExists) {
            Crashlytics.setLong("conversation", comment.getConversation_id());
            Crashlytics.setLong("comment", comment.getId());
            Crashlytics.log("null user found on comment");
        }

        TextView comment_handle = (TextView) comment_container.findViewById(R.id.comment_handle);
        comment_handle.setText(userExists ? comment.getUser().getHandle() : "unknown user");

        TextView comment_text = (TextView) comment_container.findViewById(R.id.comment_text);
        comment_text.setText(comment.getText());

        ImageView comment_avatar = (ImageView) comment_container.findViewById(R.id.comment_avatar);
        String profilePicUrl;
        if (userExists) {
            profilePicUrl = comment.getUser().getSmallProfilePic();
        } else {
            profilePicUrl = App.gC(App.C.PROFILE_PLACEHOLDER_IMAGE_URL);
        }
        Picasso.with(mContext).load(profilePicUrl).into(comment_avatar);

        return convertView;
    }

    @Override
    public void update(Observable observable, Object data) {

        // The notification data is expected to be the changed conversation's id as a Long, and
        // updates for other conversations are ignored. Refetching comes before
        // notifyDataSetChanged so the list redraws from the new object.
        if (mConversationId.equals((Long) data)) {

            fetchConversation();
            notifyDataSetChanged();
        }

    }

    public void fetchConversation() {
        Warehouse warehouse = Warehouse.getInstance();
        // Replaces the held conversation wholesale; getCount, getItem and getView all read this
        // field.
        mConversation = warehouse.getConversationWarehouse().getConversation(mConversationId);
    }
}
