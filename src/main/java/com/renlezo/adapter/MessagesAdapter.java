/*
 * Lists conversations as message rows, each summarising its last comment. The list starts null and
 * is filled by a background task that reads the Warehouse, and getCount reports zero until that
 * task finishes. Callers may replace the whole list or upsert one conversation, and every change
 * sorts the list before redrawing. A person-to-person conversation is titled with the other
 * participant and a location chat with the last commenter. Other types are only logged.
 */
package com.renlezo.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.renlezo.R;
import com.renlezo.model.Comment;
import com.renlezo.model.Conversation;
import com.renlezo.model.User;
import com.renlezo.warehouse.Warehouse;

import java.text.DateFormat;

public class MessagesAdapter extends BaseAdapter implements ListAdapter {

    Context mContext;
    private Conversation.List mConversations;

    /**
     * The constructor starts the asynchronous load, so the adapter is empty when first attached
     * and fills in when the task posts its result.
     */
    public MessagesAdapter(Context context) {
        mContext = context;

        update();
    }

    public void init() {

        new InitTask().execute();
    }

    /**
     * Runs on the main thread from onPostExecute. The result replaces any list set earlier,
     * including one passed to update(List) while the task was running.
     */
    private void onInitTaskDone(Conversation.List result) {

        mConversations = result;
        mConversations.sort();

        notifyDataSetChanged();
    }

    public void update() {

        init();
    }

    /**
     * Upserts by id: an entry with the same id is replaced in place, otherwise the conversation is
     * appended, and sorting then places it. Example: with ids 4 and 9 held, updating id 9 keeps
     * the count at 2, while id 12 makes it 3. The list must already be loaded.
     */
    public void update(Conversation conversation) {
        long id = conversation.getId();

        boolean alreadyHere = false;
        for (int i = 0; i < mConversations.size(); i++) {
            if (mConversations.get(i).getId().equals(id)) {
                mConversations.set(i, conversation);
                alreadyHere = true;
                break;
            }
        }

        if (!alreadyHere) {
            mConversations.add(conversation);
        }

        mConversations.sort();

        notifyDataSetChanged();
    }

    public void update(Conversation.List conversations) {

        mConversations = conversations;
        mConversations.sort();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mConversations == null ? 0 : mConversations.size();
    }

    @Override
    public Conversation getItem(int i) {

        return mConversations.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        // A recycled row already carries its ViewHolder in its tag, so view lookups happen only
        // when a row is inflated.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {

            view = LayoutInflater.from(mContext).inflate(R.layout.layout_message, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        final Conversation conversation = getItem(i);

        // Only conversations with at least one comment get their texts set; for an empty one the
        // row is returned without any setter running.
        if (conversation.getComments().size() > 0) {

            final Comment lastComment = conversation.getLastComment();
            String lastCommentUserHandle = "Someone";
            // A missing user, or any null along the chain, leaves the fallback handle instead of
            // failing the row.
            try {
                lastCommentUserHandle = lastComment.getUser().getHandle();
            } catch (NullPointerException ignored) {
            }

            switch (conversation.getType()) {
                case UserToUserConversation:

                    holder.conversationTypeIndicator.setImageResource(R.drawable.ic_action_person_light);

                    // The current user is passed in so the other participant can be picked out,
                    // and a null result keeps the fallback text.
                    final User otherP2PUser = conversation.getOtherP2pUser(Warehouse.getInstance().getCurrentUser());
                    String otherPersonHandle = "someone else";
                    if (otherP2PUser != null) {
                        otherPersonHandle = otherP2PUser.getHandle();
                    }
                    holder.viewMessageTitle.setText(String.format(mContext.getString(R.string.conversation_with), otherPersonHandle));

                    break;
                case ChatByLocation:

                    holder.conversationTypeIndicator.setImageResource(R.drawable.ic_action_group_light);
                    holder.viewMessageTitle.setText(lastCommentUserHandle);

                    break;
                default:

                    // Other conversation types are logged and the row is returned early, with no
                    // subtitle, text or time set.
                    Crashlytics.log("CommentThread appeared in messages tab");
                    return view;
            }

            // all subtitles and messages are the same
            if (Warehouse.getInstance().getCurrentUser().getId().equals(lastComment.getUser_id())) {
                holder.viewMessageSubtitle.setText("You said:");
            } else {
                holder.viewMessageSubtitle.setText(String.format(mContext.getString(R.string.message_subtitle_user_says), lastCommentUserHandle));
            }

            holder.viewMessageText.setText(lastComment.getText());
            // Shows when the last comment was updated, in the device's default date-time format.
            holder.viewMessageDatetime.setText(DateFormat.getDateTimeInstance().format(lastComment.getUpdated_at().getTime()));
        }

        return view;
    }

    /**
     * Reads the conversation list off the main thread. onPostExecute then hands it to
     * onInitTaskDone on the main thread, where the adapter state changes.
     */
    private class InitTask extends AsyncTask<Void, Void, Conversation.List> {

        @Override
        protected Conversation.List doInBackground(Void... params) {

            Warehouse warehouse = Warehouse.getInstance();
            return warehouse.getConversationWarehouse().getConversations();
        }

        @Override
        protected void onPostExecute(Conversation.List result) {
            super.onPostExecute(result);
            MessagesAdapter.this.onInitTaskDone(result);
        }
    }

    /**
     * Caches the five row views, which ButterKnife binds by their ids, and is kept in each row's
     * tag.
     */
    static class ViewHolder {

        @InjectView(R.id.tv_message_title)
        TextView viewMessageTitle;

        @InjectView(R.id.tv_last_message_subtitle)
        TextView viewMessageSubtitle;

        @InjectView(R.id.tv_message_text)
        TextView viewMessageText;

        @InjectView(R.id.tv_message_datetime)
        TextView viewMessageDatetime;

        @InjectView(R.id.group_indicator)
        ImageView conversationTypeIndicator;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }
}
