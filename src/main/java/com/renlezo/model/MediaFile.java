/*
 * Maps a media file row in the mediafiles table through ORMLite: a url plus nine foreign links to
 * Pic rows, each loaded automatically when the file is read. store saves every Pic that is set and
 * then inserts or updates the file row, and Image.store calls it while holding the database helper
 * lock. The id is generated by the database and marked transient, so Gson JSON never carries it. A
 * file built from a Parcel, a JSON string or the copy constructor therefore starts with a null id.
 */
package com.renlezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renlezo.warehouse.Warehouse;

@DatabaseTable(tableName = "mediafiles")
public class MediaFile implements Parcelable {

    /**
     * Each constant names the column of the matching field below.
     */
    public static final String URL_FIELD_NAME = "url";
    public static final String BOUNDED_FIELD_NAME = "bounded";
    public static final String TIMELINE_FIELD_NAME = "timeline";
    public static final String   IPHONE_PIC_FIELD_NAME = "iphone_pic";
    public static final String PROFILE_FIELD_NAME = "profile";
    public static final String THUMB_FIELD_NAME = "thumb";
    public static final String CONVERSATION_FIELD_NAME = "conversation";
    public static final String FRIENDS_FIELD_NAME = "friends";
    public static final String MOMENT_POSTER_FIELD_NAME = "moment_poster";
    public static final String IPHONE_PROFILE_PIC_FIELD_NAME = "iphone_profile_pic";

    public static final String ID_FIELD_NAME = "id";

    /**
     * generatedId lets the database assign the key, and create writes the new key back into this
     * field; transient keeps the field out of Gson output, so it never travels through JSON.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, generatedId = true)
    private transient Long id;

    @DatabaseField(columnName = URL_FIELD_NAME)
    private String url;

    /**
     * Each Pic link is a foreign column holding that Pic's id; auto-refresh loads the Pic when the
     * file is read, following nested links at most two levels down.
     */
    @DatabaseField(columnName = BOUNDED_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
    private Pic bounded;

    @DatabaseField(columnName = TIMELINE_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
    private Pic timeline;

    @DatabaseField(columnName = IPHONE_PIC_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
    private Pic iphone_pic;

    @DatabaseField(columnName = PROFILE_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
    private Pic profile;

    @DatabaseField(columnName = THUMB_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
    private Pic thumb;

    @DatabaseField(columnName = CONVERSATION_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
    private Pic conversation;

    @DatabaseField(columnName = FRIENDS_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
    private Pic friends;

    @DatabaseField(columnName = MOMENT_POSTER_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
    private Pic moment_poster;

    @DatabaseField(columnName = IPHONE_PROFILE_PIC_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
    private Pic iphone_profile_pic;

    /**
     * Leaves url, id and all nine Pic links null.
     */
    public MediaFile() {
        this(null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Shares the same Pic objects with the source rather than copying them, and leaves id null
     * because the ten-argument constructor has no id parameter.
     */
    public MediaFile(MediaFile mf) {
        this(mf.getUrl(), mf.getBounded(), mf.getTimeline(),
                mf.getIphone_pic(), mf.getProfile(),
                mf.getThumb(), mf.getConversation(), mf.getFriends(),
                mf.getMoment_poster(), mf.getIphone_profile_pic());
    }

    /**
     * Reads one string from the Parcel and parses it as JSON through the string constructor.
     */
    public MediaFile(Parcel in) {
        this(in.readString());
    }

    /**
     * Gson fills a temporary MediaFile, skipping the transient id, and the copy constructor then
     * takes its url and Pic links.
     */
    public MediaFile(String jsonStr) {
        this(new Gson().fromJson(jsonStr, MediaFile.class));
    }

    /**
     * Stores every argument as given, without checks; id is not set here.
     */
    public MediaFile(String url, Pic bounded, Pic timeline, Pic iphone_pic,
            Pic profile, Pic thumb, Pic conversation, Pic friends,
            Pic moment_poster, Pic iphone_profile_pic) {

        this.url = url;
        this.bounded = bounded;
        this.timeline = timeline;
        this.iphone_pic = iphone_pic;
        this.profile = profile;
        this.thumb = thumb;
        this.conversation = conversation;
        this.friends = friends;
        this.moment_poster = moment_poster;
        this.iphone_profile_pic = iphone_profile_pic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
      @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the bounded
     */
    public Pic getBounded() {
        return bounded;
    }

    /**
     * @param bounded the bounded to set
     */
    public void setBounded(Pic bounded) {
        this.bounded = bounded;
    }

    /**
     * @return the timeline
     */
    public Pic getTimeline() {
        return timeline;
    }

    /**
     * @param timeline the timeline to set
     */
    public void setTimeline(Pic timeline) {
        this.timeline = timeline;
    }

    /**
     * @return the iphone_pic
     */
    public Pic getIphone_pic() {
        return iphone_pic;
    }

    /**
     * @param iphone_pic the iphone_pic to set
     */
    public void setIphone_pic(Pic iphone_pic) {
        this.iphone_pic = iphone_pic;
    }

    /**
     * @return the profile
     */
    public Pic getProfile() {
        return profile;
    }

    /**
     * @param profile the profile to set
     */
    public void setProfile(Pic profile) {
        this.profile = profile;
    }

    /**
     * @return the thumb
     */
    public Pic getThumb() {
        return thumb;
    }

    /**
     * @param thumb the thumb to set
     */
    public void setThumb(Pic thumb) {
        this.thumb = thumb;
    }

    /**
     * @return the conversation
     */
    public Pic getConversation() {
        return conversation;
    }

    /**
     * @param conversation the conversation to set
     */
    public void setConversation(Pic conversation) {
        this.conversation = conversation;
    }

    /**
     * @return the friends
     */
    public Pic getFriends() {
        return friends;
    }

    /**
     * @param friends the friends to set
     */
    public void setFriends(Pic friends) {
        this.friends = friends;
    }

    /**
     * @return the moment_poster
     */
    public Pic getMoment_poster() {
        return moment_poster;
    }

    /**
     * @param moment_poster the moment_poster to set
     */
    public void setMoment_poster(Pic moment_poster) {
        this.moment_poster = moment_poster;
    }

    /**
     * @return the iphone_profile_pic
     */
    public Pic getIphone_profile_pic() {
        return iphone_profile_pic;
    }

    /**
     * @param iphone_profile_pic the iphone_profile_pic to set
     */
    public void setIphone_profile_pic(Pic iphone_profile_pic) {
        this.iphone_profile_pic = iphone_profile_pic;
    }

    /**
     * Store all pics and this media file in Warehouse.
     */
    public void store() {

        // Each Pic is stored before the file row, so it is saved before the foreign column that
        // refers to it is written; a null link is skipped and stays null in the row.
        if (this.bounded != null) {
            this.bounded.store();
        }
        if (this.timeline != null) {
            this.timeline.store();
        }
        if (this.iphone_pic != null) {
            this.iphone_pic.store();
        }
        if (this.profile != null) {
            this.profile.store();
        }
        if (this.thumb != null) {
            this.thumb.store();
        }
        if (this.conversation != null) {
            this.conversation.store();
        }
        if (this.friends != null) {
            this.friends.store();
        }
        if (this.moment_poster != null) {
            this.moment_poster.store();
        }
        if (this.iphone_profile_pic != null) {
            this.iphone_profile_pic.store();
        }

        // The DAO is fetched again on every call from the warehouse singleton's database helper.
        RuntimeExceptionDao<MediaFile, Long> dao =
                Warehouse.getInstance().getDatabaseHelper().getMediaFileRuntimeExceptionDao();
        Long id = this.getId();
        // A set id that already exists in the table updates that row. Otherwise, including when id
        // is null, create inserts a new row and writes the generated key into id. So a file parsed
        // from JSON, whose id is null, is inserted as a new row each time it is stored.
        if (id != null && dao.idExists(id)) {
            dao.update(this);
        }
        else {
            dao.create(this);
        }
    }
}
