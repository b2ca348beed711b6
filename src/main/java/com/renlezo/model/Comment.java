/*
 * Keeps one comment of a conversation as an ORMLite row and as a Parcelable. Parcelling sends the
 * comment as a Gson JSON string, then rebuilds it through the copy constructor. The user and
 * conversation links resolve lazily through Warehouse when they are not already set. store() and
 * removeFromDb() write through the shared comment DAO.
 */
package com.renlezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renlezo.warehouse.Warehouse;

import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = "comments")
public class Comment implements Parcelable {
    public static final String ID_FIELD_NAME = "id";
    public static final String CONVERSATION_ID_FIELD_NAME = "conversation_id";
    public static final String CREATED_AT_FIELD_NAME = "created_at";
    public static final String UPDATED_AT_FIELD_NAME = "updated_at";
    public static final String USER_ID_FIELD_NAME = "user_id";
    public static final String TEXT_FIELD_NAME = "text";
    public static final String USER_FIELD_NAME = "user";
    public static final String CONVERSATION_FIELD_NAME = "conversation";

    @DatabaseField(columnName = USER_ID_FIELD_NAME)
    private Long user_id;

    @DatabaseField(columnName = TEXT_FIELD_NAME)
    private String text;

    /**
     * The primary key; store() skips any comment whose id is null.
     */
    @DatabaseField(unique = true, columnName = ID_FIELD_NAME, id = true)
    private Long id;

    @DatabaseField(columnName = CONVERSATION_ID_FIELD_NAME)
    private Long conversation_id;

    @DatabaseField(columnName = CREATED_AT_FIELD_NAME)
    private Date created_at;

    @DatabaseField(columnName = UPDATED_AT_FIELD_NAME)
    private Date updated_at;

    /**
     * useGetSet makes ORMLite use getUser/setUser, so the Warehouse fallback in getUser also
     * applies when ORMLite reads this field.
     */
    @DatabaseField(columnName = USER_FIELD_NAME, foreign = true, foreignAutoRefresh = true, useGetSet = true, maxForeignAutoRefreshLevel = 5)
    private User user;

    /**
     * Marked transient, so Gson leaves it out of the parcel JSON; only conversation_id survives,
     * and getConversation reloads the object from it.
     */
    @DatabaseField(columnName = CONVERSATION_FIELD_NAME, foreign = true, foreignAutoRefresh = false)
    private transient Conversation conversation;

    public static class List extends ArrayList<Comment> {
    }

    public Comment() {
        this(null, null, null, null, null, null);
    }

    public Comment(Long id, Long conversation_id, Long user_id, String text, Date created_at, Date updated_at) {
        this.id = id;

        this.conversation_id = conversation_id;
        this.user_id = user_id;
        this.text = text;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    /**
     * Copies only the id, the foreign ids, the text and the dates. The user and conversation
     * objects are left unset and get resolved again on demand.
     */
    public Comment(Comment c) {
        this(c.getId(), c.getConversation_id(), c.getUser_id(), c.getText(), c.getCreated_at(), c.getUpdated_at());
    }

    /**
     * Gson builds a full Comment, including any user it serialized, but the copy constructor then
     * drops that user. The result keeps user_id for getUser to look up.
     */
    public Comment(Parcel in) {
        this(new Gson().fromJson(in.readString(), Comment.class));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this, Comment.class));
    }

    public static Creator<Comment> CREATOR = new Creator<Comment>() {

        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getConversation_id() {
        return this.conversation_id;
    }

    public Long getUser_id() {
        return this.user_id;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getCreated_at() {
        return this.created_at;
    }

    public Date getUpdated_at() {
        return this.updated_at;
    }

    /**
     * Uses the attached user if there is one; otherwise it asks Warehouse for user_id. The assert
     * only fires when assertions are enabled.
     */
    public User getUser() {
        User u = null;
        if (this.user != null) {
            u = this.user;
        } else {
            assert this.user_id != null;
            u = Warehouse.getInstance().getUser(this.user_id);
        }
        return u;
    }

    public void setUser(User u) {
        this.user = u;
    }

    /**
     * Loaded once and cached in the field; stays null while conversation_id is null.
     */
    public Conversation getConversation() {
        if (this.conversation == null && this.conversation_id != null) {
            this.conversation = Warehouse.getInstance().getConversationWarehouse().getConversation(this.conversation_id);
        }
        return this.conversation;
    }

    /**
     * Sets the foreign id along with the object, so a store() after this saves the link. Passing
     * null throws.
     */
    public void setConversation(Conversation c) {
        this.conversation = c;
        this.conversation_id = c.getId();
    }

    /**
     * Acts as an upsert keyed by id: an existing row is updated, a new one created. A null id
     * stores nothing and raises no error.
     */
    public void store() {
        RuntimeExceptionDao<Comment, Long> dao = Warehouse
                .getInstance().getDatabaseHelper().getCommentRuntimeExceptionDao();
        Long commentId = this.getId();
        if (commentId != null && dao.idExists(commentId)) {
            dao.update(this);
        } else if (commentId != null) {
            dao.create(this);
        }
    }

    public void removeFromDb() {
        RuntimeExceptionDao<Comment, Long> dao = Warehouse
                .getInstance().getDatabaseHelper().getCommentRuntimeExceptionDao();
        dao.delete(this);
    }

}
