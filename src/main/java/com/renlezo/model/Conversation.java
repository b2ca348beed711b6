/*
 * Keeps a chat conversation as an ORMLite row with eager collections of its comments and
 * participant join rows, and as a Parcelable carried as Gson JSON. getType works out the kind of
 * conversation from its moment and public flag unless a type is set. store() writes the
 * participants, the comments and then the conversation row, under a lock on the database helper.
 * List.sort and ConversationDateComparator order conversations by the update time of each one's
 * last comment.
 */
package com.renlezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.renlezo.warehouse.Warehouse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

@DatabaseTable(tableName = "conversations")
public class Conversation implements Parcelable {
    public static final String KEY_CONVERSATION_ID = "key-conversation-id";

    public static final String ID_FIELD_NAME = "id";
    public static final String MOMENT_ID_FIELD_NAME = "moment_id";
    public static final String CREATED_AT_FIELD_NAME = "created_at";
    public static final String UPDATED_AT_FIELD_NAME = "updated_at";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String IS_PUBLIC_FIELD_NAME = "is_public";
    public static final String OWNER_ID_FIELD_NAME = "owner_id";
    /**
     * The primary key; canBeNull=false, so the database rejects a row without an id.
     */
    @DatabaseField(canBeNull = false, columnName = ID_FIELD_NAME, unique = true, id = true)
    private Long id;

    @DatabaseField(columnName = MOMENT_ID_FIELD_NAME)
    private Long moment_id;

    @DatabaseField(columnName = CREATED_AT_FIELD_NAME)
    private Date created_at;

    @DatabaseField(columnName = UPDATED_AT_FIELD_NAME)
    private Date updated_at;

    @DatabaseField(columnName = IS_PUBLIC_FIELD_NAME)
    private Boolean is_public;

    /**
     * ENUM_INTEGER stores the enum ordinal, so reordering Type changes what stored rows mean. As a
     * transient field it is left out of the parcel JSON and gets derived again by getType.
     */
    @DatabaseField(columnName = TYPE_FIELD_NAME, dataType = DataType.ENUM_INTEGER)
    private transient Type type;

    @DatabaseField(columnName = OWNER_ID_FIELD_NAME)
    private Long owner_id;

    /**
     * Loaded eagerly with the row; ORMLite fills it through Comment.conversation.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 1, foreignFieldName = "conversation")
    private Collection<Comment> comments;

    /**
     * Join rows to users, loaded eagerly up to two levels deep and left out of the parcel JSON.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 2, foreignFieldName = "conversation")
    private transient Collection<ConversationUser> conversation_users;

    /**
     * Not a database column and has no setter. store() reads it to create missing join rows.
     */
    private Collection<User> users;

    /**
     * Positional cache over comments, built by getComment.
     */
    private transient ArrayList<Comment> comment_list;

    public static class List extends ArrayList<Conversation> {
        /**
         * Sorts in place, most recently updated last comment first. Any conversation without
         * comments makes the comparator throw.
         */
        public List sort() {
            Collections.sort(this, new ConversationDateComparator());
            return this;
        }
    }

    public Conversation() {
        this(null, null, null, null, null, null);
    }

    /**
     * Passes the same comments collection on, so both objects share it. Type, is_public, users and
     * the join rows are not copied.
     */
    public Conversation(Conversation c) {
        this(c.getId(), c.getMomentId(), c.getOwner_id(), c.getComments(), c.getCreated_at(), c.getUpdated_at());
    }

    public Conversation(Long id, Long moment_id, Long owner_id, Collection<Comment> comments, Date created_at, Date updated_at) {
        this.id = id;
        this.moment_id = moment_id;
        this.owner_id = owner_id;
        this.comments = comments;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    /**
     * Stored by ordinal (see the type field), so the order of these constants matters.
     */
    public enum Type {
        UserToUserConversation, CommentThread, ChatByLocation
    }

    /************************************************
     * Parcelable methods
     **********************************************/
    public Conversation(Parcel in) {
        // Gson decodes the whole object and the copy constructor then keeps only the id, moment,
        // owner, comments and dates. is_public and users do not carry across.
        this(new Gson().fromJson(in.readString(), Conversation.class));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this, Conversation.class));
    }

    public static final Parcelable.Creator<Conversation> CREATOR = new Parcelable.Creator<Conversation>() {

        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    /************************************************
     * Getters and setters
     **********************************************/
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMomentId() {
        return moment_id;
    }

    public void setMoment_id(Long moment_id) {
        this.moment_id = moment_id;
    }

    public Long getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(Long owner_id) {
        this.owner_id = owner_id;
    }

    public Collection<Comment> getComments() {
        return this.comments;
    }

    public void setComments(Collection<Comment> comments) {
        this.comments = comments;
    }

    public Boolean getIs_public() {
        return is_public;
    }

    public void setIs_public(Boolean is_public) {
        this.is_public = is_public;
    }

    /**
     * An explicit type wins. Otherwise: no moment gives UserToUserConversation; a moment with
     * is_public TRUE gives ChatByLocation; a moment with is_public null or false gives
     * CommentThread. Example: moment_id 7 with is_public null gives CommentThread.
     */
    public Type getType() {
        Type result = null;
        if (this.type != null) {
            result = this.type;
        } else {
            Long momentId = this.getMomentId();
            Boolean isPublic = this.getIs_public();
            if (momentId == null) {
                result = Type.UserToUserConversation;
            } else if (isPublic != null && isPublic) {
                result = Type.ChatByLocation;
            } else {
                result = Type.CommentThread;
            }
        }
        return result;
    }

    public void setType(Type t) {
        this.type = t;
    }

    public Collection<ConversationUser> getConversation_users() {
        return this.conversation_users;
    }

    public void setConversation_users(Collection<ConversationUser> conversation_users) {
        this.conversation_users = conversation_users;
    }

    /**
     * Never returns null; with no users it returns a new empty User.List.
     */
    public Collection<User> getUsers() {
        return (users != null) ? users : new User.List();
    }

    /**
     * Prefers the users collection. Only when that is empty does it fall back to the users of the
     * eagerly loaded join rows. Both empty gives an empty list.
     */
    public User.List getUserList() {
        User.List result = new User.List();
        Collection<User> usersCollection = this.getUsers();
        if (usersCollection != null && usersCollection.size() > 0) {
            for (User c : usersCollection) {
                result.add(c);
            }
        } else if (this.conversation_users != null && this.conversation_users.size() > 0) {
            for (ConversationUser c : this.conversation_users) {
                result.add(c.getUser());
            }
        }
        return result;
    }

    public Date getCreated_at() {
        return this.created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public Date getUpdated_at() {
        return this.updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    /************************************************
     * DB methods
     **********************************************/
    public void store() {
        // Syncs store on several threads at once; one store at a time, or two insert the same row.
        synchronized (Warehouse.getInstance().getDatabaseHelper()) {
            // determine and set type
            this.setType(this.getType());

            //store related conversation_users
            for (User cu : this.getUsers()) {
                // Looks for an existing join row for this conversation and user, so stores that
                // run again add no duplicates.
                ConversationUser cuObject = Warehouse.getInstance()
                        .getConversationUserWarehouse()
                        .getConversationUser(this.id, cu.getId());
                if (cuObject == null) {
                    // Reuses the stored user when one exists. Otherwise it stores the incoming
                    // user first, so the join row refers to a row that exists.
                    User dbUser = Warehouse.getInstance().getUser(cu.getId());
                    if (dbUser == null) {
                        cu.store();
                        ConversationUser conversationUser = new ConversationUser(this, cu);
                        conversationUser.store();
                    } else {
                        ConversationUser conversationUser = new ConversationUser(this, dbUser);
                        conversationUser.store();
                    }
                }
            }

            if (this.getComments() != null && this.getComments().size() > 0) {
                for (Comment comment : this.getComments()) {
                    // Sets each comment's conversation and conversation_id before saving it, so
                    // its foreign key points here.
                    comment.setConversation(this);
                    comment.store();
                }
            }


            RuntimeExceptionDao<Conversation, Long> dao = Warehouse
                    .getInstance().getDatabaseHelper().getConversationRuntimeExceptionDao();
            // Upsert by id, done last, after the join rows and comments.
            if (dao.idExists(this.getId())) {
                dao.update(this);
            } else {
                dao.create(this);
            }
        }
    }

    /**
     * Builds the cache from comments when none exists or when position is past its end; otherwise
     * it reuses the cache as is. Example: a cache of 3 and position 3 rebuilds it; if comments
     * still holds 3, get(3) throws IndexOutOfBoundsException.
     */
    public Comment getComment(int position) {
        if (comment_list == null || comment_list.size() <= position) {
            comment_list = new ArrayList<>(this.getComments());
        }
        return comment_list.get(position);
    }

    /**
     * Reads comments directly, so it throws when comments is null. With no comments it asks for
     * index -1, which throws.
     */
    public Comment getLastComment() {
        return this.getComment(this.comments.size() - 1);
    }

    /**
     * Deletes each comment row before deleting the conversation row.
     */
    public void delete() {
        for (Comment eachComment : this.getComments())
            eachComment.removeFromDb();
        RuntimeExceptionDao<Conversation, Long> dao = Warehouse
                .getInstance().getDatabaseHelper().getConversationRuntimeExceptionDao();
        dao.delete(this);
    }

    /**
     * Returns the author of the first comment whose user_id differs from me's id. Returns null for
     * other types or when every comment is by me. Iterates comments directly, so it needs a
     * non-null collection.
     */
    public User getOtherP2pUser(User me) {
        User result = null;
        if (this.getType() == Type.UserToUserConversation) {
            for (Comment eachComment : this.getComments()) {
                if (!me.getId().equals(eachComment.getUser_id())) {
                    result = eachComment.getUser();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The type is always non-null because getType falls back to a derived value, so equals never
     * meets a null receiver.
     */
    public boolean isOfType(Type queryType) {
        return this.getType().equals(queryType);
    }

    /**
     * Orders by descending last-comment updated_at: a conversation updated at 10:05 sorts before
     * one at 09:50, and equal times give 0.
     */
    public static class ConversationDateComparator implements Comparator<Conversation> {

        @Override
        public int compare(Conversation lhs, Conversation rhs) {
            return (lhs.getLastComment().getUpdated_at().after(rhs.getLastComment().getUpdated_at())) ? -1
                    : (lhs.getLastComment().getUpdated_at().before(rhs.getLastComment().getUpdated_at())) ? 1
                    : 0;
        }
    }
}
