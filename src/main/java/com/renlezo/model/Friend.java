/*
 * Keeps a friend entry as an ORMLite row with a foreign profile image, and as a Parcelable carried
 * as a Gson JSON string. The getters for the friendship state and the friendship id return
 * defaults when those fields are unset. store() saves the profile image first and then inserts or
 * updates this row in the friends table.
 */
package com.renlezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renlezo.App;
import com.renlezo.R;
import com.renlezo.warehouse.Warehouse;

import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = "friends")
public class Friend implements Parcelable {

    public static final String ID_FIELD_NAME = "id";
    public static final String HANDLE_FIELD_NAME = "handle";
    public static final String FULLNAME_FIELD_NAME = "fullname";
    public static final String EMAIL_FIELD_NAME = "email";
    public static final String BIRTHDATE_FIELD_NAME = "birthdate";
    public static final String PROFILE_PIC_FIELD_NAME = "profile_pic";
    public static final String FRIENDSHIP_FIELD_NAME = "friendship";
    public static final String FRIENDSHIP_ID_FIELD_NAME = "friendship_id";
    public static final String CREATED_AT_FIELD_NAME = "created_at";
    public static final String UPDATED_AT_FIELD_NAME = "updated_at";

    /**
     * The primary key, used by store() to choose between update and create.
     */
    @DatabaseField(unique = true, columnName = ID_FIELD_NAME, id = true)
    private Long id;

    @DatabaseField(columnName = HANDLE_FIELD_NAME)
    private String handle;

    @DatabaseField(columnName = FULLNAME_FIELD_NAME)
    private String fullname;

    @DatabaseField(columnName = EMAIL_FIELD_NAME)
    private String email;

    @DatabaseField(columnName = BIRTHDATE_FIELD_NAME)
    private Date birthdate;

    @DatabaseField(columnName = FRIENDSHIP_FIELD_NAME)
    private String friendship;

    @DatabaseField(columnName = FRIENDSHIP_ID_FIELD_NAME)
    private Long friendship_id;

    /**
     * Auto-refreshed when the friend row loads, up to four foreign levels. store() saves this
     * image before the friend row so the foreign key refers to a stored image.
     */
    @DatabaseField(columnName = PROFILE_PIC_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 4)
    private Image profile_pic;

    @DatabaseField(columnName = CREATED_AT_FIELD_NAME)
    private Date created_at;

    @DatabaseField(columnName = UPDATED_AT_FIELD_NAME)
    private Date updated_at;

    /**
     * A named list type for friends.
     */
    public static class List extends ArrayList<Friend> {
        private static final long serialVersionUID = -2498774815885993457L;
    }

    public Friend() {
        this(null, null, null, null, null, null, null);
    }

    /**
     * Leaves profile_pic, created_at and updated_at null; set them through their setters.
     */
    public Friend(Long id, String handle, String fullname, String email, Date birthdate, String friendship, Long friendship_id) {
        this.id = id;
        this.handle = handle;
        this.fullname = fullname;
        this.email = email;
        this.birthdate = birthdate;
        this.friendship = friendship;
        this.friendship_id = friendship_id;
    }

    /**
     * Gson builds a full Friend, then the copy constructor keeps only the id, handle, name, email,
     * birthdate and friendship fields. The profile image and timestamps are dropped.
     */
    private Friend(Parcel in) {
        this(new Gson().fromJson(in.readString(), Friend.class));
    }

    /**
     * Reads friendship and friendship_id directly rather than through their getters, so the copy
     * keeps nulls instead of the default text and -1.
     */
    public Friend(Friend f) {
        this(f.getId(),
                f.getHandle(),
                f.getFullname(),
                f.getEmail(),
                f.getBirthdate(),
                f.friendship,
                f.friendship_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this, Friend.class));
    }

    public static Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {

        @Override
        public Friend createFromParcel(Parcel source) {
            return new Friend(source);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }



    /**
     * A null friendship reads as the localized "pending" resource string; the stored field stays
     * null.
     */
    public String getFriendship() {
        return (friendship != null) ? friendship : App.getContext().getString(R.string.pending);
    }

    public void setFriendship(String friendship) {
        this.friendship = friendship;
    }

    /**
     * Returns -1 when unset, so callers get a number instead of null.
     */
    public Long getFriendship_id() {
        return (friendship_id != null) ? friendship_id : -1;
    }

    public void setFriendship_id(Long friendship_id) {
        this.friendship_id = friendship_id;
    }

    public Image getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(Image profile_pic) {
        this.profile_pic = profile_pic;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Saves the profile image first, then updates the row if the id exists or creates it
     * otherwise.
     */
    public void store() {
        RuntimeExceptionDao<Friend, Long> dao = Warehouse
                .getInstance().getDatabaseHelper().getFriendRuntimeExceptionDao();
        if (this.getProfile_pic() != null)
            this.getProfile_pic().store();
        if (dao.idExists(this.getId())) {
            dao.update(this);
        } else {
            dao.create(this);
        }
    }
}
