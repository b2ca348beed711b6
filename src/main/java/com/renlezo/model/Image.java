/*
 * Maps an image row in the images table through ORMLite, and lets an image travel in a Parcel by
 * writing it as one Gson JSON string. Reading a row also loads its Moment and MediaFile through
 * foreign auto-refresh. store saves the linked MediaFile first and then inserts or updates this
 * row, all while holding a lock on the warehouse's database helper; store(Moment) sets the moment
 * link before doing the same. equals compares ids, timestamps, imagable_id, user_id and the file's
 * id, and hashCode follows only the id.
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

@DatabaseTable(tableName = "images")
public class Image implements Parcelable {

    public static final String  ID_FIELD_NAME = "id";
    public static final String  MOMENT_FIELD_NAME = "moment_id";

    /**
     * The primary key is supplied from outside rather than generated by the database; store writes
     * nothing for an image whose id is null.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true, unique = true)
    private Long                id;

    @DatabaseField()
    private String              imagable_type;

    @DatabaseField()
    private Long                imagable_id;

    @DatabaseField()
    private Long                user_id;

    /**
     * Being transient, the moment link is left out of Gson JSON, so it is lost when the image
     * passes through a Parcel or the string constructor; the copy constructor does not carry it
     * either.
     */
    @DatabaseField(columnName = MOMENT_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private transient
            Moment              moment_id;

    /**
     * Foreign column holding the MediaFile's id; auto-refresh loads the file whenever the image is
     * read, following nested foreign links at most three levels deep.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private MediaFile           file;

    @DatabaseField()
    private Date                created_at;

    @DatabaseField()
    private Date                updated_at;

    public Image() {
        this(null, null, null, null, null, null, null);
    }

    /**
     * Stores every argument as given; moment_id is not among them and starts null.
     */
    public Image(Long id, String imagable_type, Long imagable_id, Long user_id, MediaFile file,
        Date created_at, Date updated_at) {
        super();
        this.id = id;
        this.imagable_type = imagable_type;
        this.imagable_id = imagable_id;
        this.user_id = user_id;
        this.file = file;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    /**
     * Copies field by field and reuses the same MediaFile object rather than copying it; moment_id
     * is not copied.
     */
    public Image(Image i) {
        this(i.getId(), i.getImagable_type(), i.getImagable_id(), i.getUser_id(), i.getFile(),
            i.getCreated_at(), i.getUpdated_at());
    }

    /**
     * Reads the single JSON string that writeToParcel writes and hands it to the string
     * constructor.
     */
    public Image(Parcel in) {
        this(in.readString());
    }

    /**
     * Gson builds a temporary Image from the JSON and the copy constructor takes its fields; a
     * null input makes Gson return null, so the copy step throws a NullPointerException.
     */
    public Image(String strJson) {
        this(new Gson().fromJson(strJson, Image.class));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole image, its file included, goes out as one JSON string; flags is ignored, and
        // the transient moment_id is left out.
        dest.writeString(new Gson().toJson(this, Image.class));
    }

    public static final Creator<Image>  CREATOR = new Creator<Image>() {
                                                    @Override
                                                    public Image createFromParcel(Parcel in) {
                                                        return new Image(in);
                                                    }

                                                    @Override
                                                    public Image[] newArray(int size) {
                                                        return new Image[size];
                                                    }
                                                };

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the imagable_type
     */
    public String getImagable_type() {
        return imagable_type;
    }

    /**
     * @param imagable_type
     *            the imagable_type to set
     */
    public void setImagable_type(String imagable_type) {
        this.imagable_type = imagable_type;
    }

    /**
     * @return the imagable_id
     */
    public Long getImagable_id() {
        return imagable_id;
    }

    /**
     * @param imagable_id
     *            the imagable_id to set
     */
    public void setImagable_id(Long imagable_id) {
        this.imagable_id = imagable_id;
    }

    /**
     * @return the user_id
     */
    public Long getUser_id() {
        return user_id;
    }

    /**
     * @param user_id
     *            the user_id to set
     */
    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    /**
     * @return the file
     */
    public MediaFile getFile() {
        return file;
    }

    /**
     * @param file
     *            the file to set
     */
    public void setFile(MediaFile file) {
        this.file = file;
    }

    /**
     * @return the created_at
     */
    public Date getCreated_at() {
        return created_at;
    }

    /**
     * @param created_at
     *            the created_at to set
     */
    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    /**
     * @return the updated_at
     */
    public Date getUpdated_at() {
        return updated_at;
    }

    /**
     * @param updated_at
     *            the updated_at to set
     */
    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Store image in warehouse.
     */
    public void store() {
        // Syncs store on several threads at once; one store at a time, or two insert the same row.
        synchronized (Warehouse.getInstance().getDatabaseHelper()) {
            // The file is stored first so that its row exists before this image's foreign file
            // column, which refers to it, is written.
            if (this.getFile() != null) {
                this.getFile().store();
            }
            RuntimeExceptionDao<Image, Long> dao = Warehouse.getInstance().getDatabaseHelper()
                .getImageRuntimeExceptionDao();
            // An image with a null id is neither created nor updated, so for it the call only
            // stores the file.
            Long id = this.getId();
            // idExists picks the path: if id 42 is already in the table, that row is updated;
            // otherwise a new row with id 42 is inserted.
            if (id != null && dao.idExists(id)) {
                dao.update(this);
            }
            else if (id != null) {
                dao.create(this);
            }
        }
    }

    /**
     * Store image in warehouse.
     * 
     * @param moment_id
     */
    public void store(Moment moment_id) {
        // Setting the moment before storing makes the moment_id column carry that moment's key
        // when the row is written.
        this.moment_id = moment_id;
        this.store();
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !Image.class.isInstance(obj)) {
            return false;
        }

        Image o = (Image)obj;
        // Each field pair counts as equal when both are null or the same object, or when both are
        // set and equal by value. imagable_type and the moment link are not compared. Files match
        // only by a non-null file id, so two distinct files that both lack an id make the images
        // unequal.
        return (this.id == o.id
            || this.id != null && this.id.equals(o.id))
                && (this.created_at == o.created_at
                    || this.created_at != null && o.created_at != null && this.created_at
                        .equals(o.created_at))
                && (this.updated_at == o.updated_at
                    || this.updated_at != null && o.updated_at != null
                        && this.updated_at.equals(o.updated_at))
                && (this.imagable_id == o.imagable_id
                    || this.imagable_id != null
                    && o.imagable_id != null
                && this.imagable_id.equals(o.imagable_id))
                && (this.user_id == o.user_id || this.user_id != null && o.user_id != null
                    && this.user_id.equals(o.user_id))
                && (this.file == o.file || this.file != null
                    && o.file != null
                    && this.file.getId() != null
                && o.file.getId() != null
                && this.file.getId().equals(o.file.getId()));

    }

    /**
     * Equal images share their id, so they hash alike.
     */
    @Override
    public int hashCode() {
        // Hashing on id alone stays consistent with equals, which requires matching ids; a null id
        // hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * A concrete subclass gives a list of images a type of its own, with no generic parameter to
     * spell out.
     */
    public static class List extends ArrayList<Image> {
    }
}
