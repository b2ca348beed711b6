/*
 * Represents one moment: a dated text entry with its user, location, optional comment
 * conversation, images, tags and permission groups, mapped to the "moments" table through ORMLite
 * annotations. store() first writes the related location, user, images and conversation. It then
 * rebuilds tags_csv from tags, creates or updates this row, and recreates the moment-to-group join
 * rows from permission_groups. delete() and refresh() use the same moment DAO. Parcelling sends
 * the whole object as one Gson JSON string. Permission groups are read from the in-memory
 * permission_groups when it has entries, otherwise from the eagerly loaded join rows.
 */
package com.renlezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.renlezo.Utility;
import com.renlezo.warehouse.Warehouse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;

@DatabaseTable(tableName = "moments")
public class Moment implements Parcelable {
    /**
     * These column names match the columnName values in the annotations below, so query code can
     * name columns without repeating the string literals.
     */
    public static final String DATETIME_FIELD_NAME = "datetime";
    public static final String USER_FIELD_NAME = "user_id";
    public static final String LOCATION_FIELD_NAME = "location_id";
    public static final String TEXT_FIELD_NAME = "text";
    public static final String PERMA_LINK_FIELD_NAME = "perma_link";
    public static final String TAGS_FIELD_NAME = "tags";
    public static final String TAGS_CSV_FIELD_NAME = "tags_csv";
    public static final String ID_FIELD_NAME = "id";
    public static final String CONVERSATION_FIELD_NAME = "conversation_id";
    public static final String IS_PUBLIC_FIELD_NAME = "is_public";
    public static final String CREATED_AT_FIELD_NAME = "created_at";
    public static final String UPDATED_AT_FIELD_NAME = "updated_at";
    public static final String KEY_MOMENT_ID = "key-moment-id";
    public static final String KEY_MOMENT_PARCEL = "key-moment-parcel";
    @DatabaseField(columnName = "datetime")
    private Date datetime;
    /**
     * foreignAutoRefresh makes ORMLite load the whole User when the moment is read, following
     * nested foreign references at most four levels deep.
     */
    @DatabaseField(canBeNull = false, columnName = "user_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 4)
    private User user;
    @DatabaseField(canBeNull = false, columnName = "location_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private Location location;
    @DatabaseField(columnName = "text")
    private String text;
    @DatabaseField(columnName = "perma_link")
    private String perma_link;
    /**
     * Stored as a serialized Java object, so SQL cannot search inside it; store() also writes the
     * same tags into tags_csv as plain comma-joined text.
     */
    @DatabaseField(columnName = "tags", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> tags;
    @DatabaseField(columnName = "tags_csv")
    private String tags_csv;
    /**
     * The primary key is supplied by the caller rather than generated, and store() checks it to
     * choose between create and update.
     */
    @DatabaseField(columnName = "id", id = true, unique = true)
    private Long id;
    @DatabaseField(canBeNull = true, columnName = "conversation_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
    private Conversation conversation;
    /**
     * Loaded eagerly with the moment by matching the Image table's moment_id column to this id.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 4, foreignFieldName = "moment_id")
    private Collection<Image> images;
    /**
     * Gson skips transient fields, so these join rows are not carried through JSON or parcels;
     * they come only from the database.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 2, foreignFieldName = "moment")
    private transient Collection<MomentPermissionGroup> moment_permission_groups;
    /**
     * Has no column annotation; store() persists it as MomentPermissionGroup join rows instead.
     */
    private Collection<PermissionGroup> permission_groups;
    @DatabaseField(columnName = "is_public")
    private Boolean is_public;
    @DatabaseField(columnName = "created_at")
    private Date created_at;
    @DatabaseField(columnName = "updated_at")
    private Date updated_at;
    public static final Long DEFAULT_MOMENT_ID_VALUE = -1L;
    /**
     * ORMLite builds rows through this no-arg constructor; every field starts null except
     * is_public, which is false.
     */
    public Moment() {
        this(null, null, null, null, null, null, null, null, null, null, false, null, null);
    }
    public Moment(Long id, User user, Date datetime,
                  String text, String perma_link,
                  Location location, Conversation conversation,
                  Collection<Image> images, ArrayList<String> tags,
                  Collection<PermissionGroup> permission_groups,
                  Boolean is_public, Date created_at, Date updated_at) {
        this.id = id;
        this.user = user;
        this.datetime = datetime;
        this.text = text;
        this.perma_link = perma_link;
        this.location = location;
        this.conversation = conversation;
        this.images = images;
        this.tags = tags;
        this.permission_groups = permission_groups;
        this.is_public = is_public;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }
    public Moment(Moment m) {
        // Copies references, not contents: the copy shares user, location, conversation, images,
        // tags and permission groups with m.
        this(m.getId(), m.getUser(), m.getDatetime(), m.getText(), m.getPermalink(), m.getLocation(), m.getConversation(), m.getImages(), m.getTags(), m.getPermission_groups(), m.is_public, m.getCreated_at(), m.getUpdated_at());
    }
    /**
     * Reads the JSON string written by writeToParcel, lets Gson build a temporary Moment, then
     * copies its references; the copy constructor's getConversation() call may look up a
     * conversation when the JSON had none.
     */
    private Moment(Parcel in) {
        this(new Gson().fromJson(in.readString(), Moment.class));
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        //Flags are ignored; the whole moment is written as JSON.
        // The transient moment_permission_groups is not written, so a parcelled moment gets its
        // permission groups only from permission_groups.
        out.writeString(new Gson().toJson(this, Moment.class));
    }
    /**
     * Leaves user, conversation, permission groups, is_public and the timestamps null.
     */
    public Moment(long id, Date datetime, String text, Location location, ArrayList<String> tags, Collection<Image> images) {
        this.id = id;
        this.datetime = datetime;
        this.text = text;
        this.location = location;
        this.tags = tags;
        this.images = images;
    }
    /**
     * Starts from the no-arg defaults, so is_public is false and everything else except these two
     * fields is null.
     */
    public Moment(Date datetime, String text) {
        this();
        this.datetime = datetime;
        this.text = text;
    }
    /**
     * Display form with a comma and a space, skipping null entries: tags ["beach", null, "sun"]
     * give "beach, sun".
     */
    public String getTagString() {
        return Joiner.on(", ").skipNulls().join(getTags());
    }
    public void addTag(String tag) {
        tags.add(tag);
    }
    public Boolean hasImages() {
        return (getImages() != null && getImages().size() > 0);
    }
    /**
     * Related objects are stored before this row so that the foreign-key columns written with it
     * point at rows that already exist.
     */
    public void store() {
        if (getLocation() != null) {
            getLocation().store();
        }
        if (getUser() != null) {
            getUser().store();
        }
        if (getImages() != null) {
            for (Image img : getImages()) {
                if (img != null) {
                    img.store(this);
                }
            }
        }
        // getConversation() may fetch one from the warehouse here; whichever conversation is found
        // is marked as a comment thread before it is stored.
        if (getConversation() != null) {
            getConversation().setType(Conversation.Type.CommentThread);
            getConversation().store();
        }
        //Store tag csv
        tags_csv = Joiner.on(",").skipNulls().join(getTags());
        // tags_csv must be set before create or update so it is written with the row;
        // ["beach","sun"] becomes "beach,sun" with no spaces, which is the form the comma-based
        // LIKE patterns in query code expect.
        RuntimeExceptionDao<Moment, Long> dao = Warehouse.getInstance().getDatabaseHelper().getMomentRuntimeExceptionDao();
        // flushForMoment runs only on the update path, before the join rows are rebuilt from
        // permission_groups below.
        if (dao.idExists(getId())) {
            dao.update(this);
            MomentPermissionGroup.flushForMoment(this);
        } else {
            dao.create(this);
        }
        // A null or empty permission_groups stores no join rows.
        if (getPermission_groups() != null) {
            // Each group is stored first, then a join row linking it to this moment.
            for (PermissionGroup permissionGroup : getPermission_groups()) {
                permissionGroup.store();
                MomentPermissionGroup momentPermissionGroup = new MomentPermissionGroup(this, permissionGroup);
                momentPermissionGroup.store();
            }
        }
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public User getUser() {
        return user;
    }
    public void setUser(User user) {
        this.user = user;
    }
    public Date getDatetime() {
        return datetime;
    }
    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getPermalink() {
        return perma_link;
    }
    public Location getLocation() {
        return location;
    }
    public void setLocation(Location location) {
        this.location = location;
    }
    /**
     * The lookup result is cached in the field; if the warehouse returns null, every later call
     * repeats the lookup, including calls made through hasConversation() and store().
     */
    public Conversation getConversation() {
        //load the conversation from the warehouse if it isn't set yet.
        if (conversation == null) {
            conversation = Warehouse.getInstance().getConversationWarehouse().getConversation(this);
        }
        return conversation;
    }
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }
    public Collection<Image> getImages() {
        return images;
    }
    public ArrayList<String> getTags() {
        return tags;
    }
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
    public Collection<PermissionGroup> getPermission_groups() {
        return permission_groups;
    }
    public void setPermission_groups(Collection<PermissionGroup> permission_groups) {
        this.permission_groups = permission_groups;
    }
    /**
     * Never returns null: when neither source has entries, the result is an empty list.
     */
    public PermissionGroup.List getPermissionGroupList() {
        PermissionGroup.List permissionGroupList = new PermissionGroup.List();
        //try getting via collection
        Collection<PermissionGroup> permissionGroups = getPermission_groups();
        if (permissionGroups != null && permissionGroups.size() > 0) {
            for (PermissionGroup permissionGroup : permissionGroups) {
                permissionGroupList.add(permissionGroup);
            }
        //Failing that, try getting via the database mappings.
        } else if (moment_permission_groups != null && moment_permission_groups.size() > 0) {
            for (MomentPermissionGroup momentPermissionGroup : moment_permission_groups) {
                permissionGroupList.add(momentPermissionGroup.getPermission_group());
            }
        }
        return permissionGroupList;
    }
    public Date getCreated_at() {
        return created_at;
    }
    public Date getUpdated_at() {
        return updated_at;
    }
    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }
    public Boolean isPublic() {
        return is_public;
    }
    public void setPublic(Boolean is_public) {
        this.is_public = is_public;
    }
    /**
     * All four parts are required; for example, a location with coordinates but an empty label
     * gives false.
     */
    public boolean hasValidLocation() {
        Location location = getLocation();
        return (location != null && location.getLabel() != null && !location.getLabel().isEmpty()
                && location.getLatitude() != null && location.getLongitude() != null);
    }
    /**
     * Can trigger the warehouse lookup done in getConversation().
     */
    public boolean hasConversation() {
        return getConversation() != null;
    }
    public void delete() {
        RuntimeExceptionDao<Moment, Long> dao = Warehouse.getInstance().getDatabaseHelper().getMomentRuntimeExceptionDao();
        // Deletes only the moment row; the related user, location, images and join rows are not
        // touched here.
        dao.delete(this);
    }
    public String getAbsolutePermalink() {
        return Utility.convertToAbsoluteUrl(getPermalink());
    }
    public boolean isMine() {
        // A null user gives false; otherwise the user's id is compared by value with the current
        // user's id.
        return this.user == null ? false : Warehouse.getInstance().getCurrentUser().getId().equals(this.user.getId());
    }
    public boolean isFromPublic() {
        //true if is_public is set and there is no user or the user has no handle.
        return Boolean.TRUE.equals(is_public) && (getUser() == null || getUser().getHandle() == null);
    }
    public void refresh() {
        RuntimeExceptionDao<Moment, Long> dao = Warehouse.getInstance().getDatabaseHelper().getMomentRuntimeExceptionDao();
        dao.refresh(this);
    }
    /**
     * Equality depends on id alone, so two moments with the same id are equal even when their
     * other fields differ.
     */
    @Override
    public boolean equals(Object o) {
        //initial checks
        if (o == null || !Moment.class.isInstance(o)) {
            return false;
        }
        Moment moment = (Moment) o;
        return getId().equals(moment.getId());
    }

    public static class PageOf {
        public List data;
    }

    public static class List extends ArrayList<Moment> {}
    /**
     * Orders newest first: if left is later than right, compare returns -1 so left sorts ahead,
     * and equal times give 0.
     */
    public static class MomentDateComparator implements Comparator<Moment> {
        @Override
        public int compare(Moment left, Moment right) {
            return left.datetime.after(right.datetime) ? -1 : (left.datetime.before(right.datetime) ? 1 : 0);
        }
    }
    /**
     * Android uses this to rebuild moments from parcels; createFromParcel goes through the private
     * JSON-reading constructor.
     */
    public static Creator<Moment> CREATOR = new Creator<Moment>() {
        public Moment createFromParcel(Parcel in) {
            return new Moment(in);
        }
        public Moment[] newArray(int size) {
            return new Moment[size];
        }
    };
}
