/*
 * Represents a tag row that is filled from JSON, saved by id, and passed between Android
 * components as a Parcel. To parcel, writeToParcel serializes the whole object to one JSON string
 * with Gson, and Tag(Parcel) parses that string into a temporary Tag and copies its fields through
 * the copy constructor. parseJSONArray builds value-only tags from an array of strings, while
 * parseJSONObject needs both id and value. store() updates the row with this id or creates it.
 */
package com.renlezo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renlezo.warehouse.Warehouse;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tags")
public class Tag implements Parcelable {

	/**
	 * Android uses this creator to rebuild tags, so createFromParcel must read exactly the single
	 * string writeToParcel writes.
	 */
	public static Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {

		@Override
		public Tag createFromParcel(Parcel in) {
			return new Tag(in);
		}

		@Override
		public Tag[] newArray(int size) {
			return new Tag[size];
		}
	};

	final public static String ID_FIELD_NAME = "id";
	/**
	 * The id is not generated by the database: callers or the JSON supply it, and store() keys on
	 * it.
	 */
	@DatabaseField(columnName = ID_FIELD_NAME, id = true, unique = true)
	private Long id; // can be null

	final public static String VALUE_FIELD_NAME = "value";
	@DatabaseField(canBeNull = false, columnName = VALUE_FIELD_NAME)
	private String value;

	final public static String STEMMED_FIELD_NAME = "stemmed";
	@DatabaseField(columnName = STEMMED_FIELD_NAME)
	private String stemmed;

	final public static String USER_ID_FIELD_NAME = "user_id";
	@DatabaseField(columnName = USER_ID_FIELD_NAME)
	private Long user_id;

	final public static String USAGE_COUNT_FIELD_NAME = "usage_count";
	@DatabaseField(columnName = USAGE_COUNT_FIELD_NAME)
	private Long usage_count;

	final public static String CREATED_AT_FIELD_NAME = "created_at";
	@DatabaseField(columnName = CREATED_AT_FIELD_NAME)
	private Date created_at;

	final public static String UPDATED_AT_FIELD_NAME = "updated_at";
	@DatabaseField(columnName = UPDATED_AT_FIELD_NAME)
	private Date updated_at;

	public Tag() {
		this.id = null;
		this.value = null;
		this.stemmed = null;
		this.user_id = null;
		this.usage_count = null;
		this.created_at = null;
		this.updated_at = null;
	}

	public Tag(String value) {
		this(null, value, null, null, null, null, null);
	}

	public Tag(Long id, String value, String stemmed, Long user_id, Long usage_count, Date created_at, Date updated_at) {
		this.id = id;
		this.value = value;
		this.stemmed = stemmed;
		this.user_id = user_id;
		this.usage_count = usage_count;
		this.created_at = created_at;
		this.updated_at = updated_at;
	}

	/**
	 * Field-by-field copy; the Date objects are shared with the source tag, not cloned.
	 */
	public Tag(Tag t) {
		this(t.getId(), t.getValue(), t.getStemmed(), t.getUser_id(), t.getUsage_count(), t.getCreated_at(), t.getUpdated_at());
	}

	public Tag(Parcel in) {
		// Reads the one JSON string written by writeToParcel; Gson builds a Tag from it and this
		// constructor copies its fields.
		this(new Gson().fromJson(in.readString(), Tag.class));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(new Gson().toJson(this));
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getStemmed() {
		return stemmed;
	}

	public void setStemmed(String stemmed) {
		this.stemmed = stemmed;
	}

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public Long getUsage_count() {
		return usage_count;
	}

	public void setUsage_count(Long usage_count) {
		this.usage_count = usage_count;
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
	 * Each array element becomes a Tag holding only a value, e.g. ["beach","sun"] gives two tags
	 * with null ids. A null array yields an empty list. On a JSONException the error is logged and
	 * the tags parsed before the failing index are returned.
	 */
	public static ArrayList<Tag> parseJSONArray(JSONArray jsonTags) {
		ArrayList<Tag> tags = new ArrayList<Tag>();
		if (jsonTags != null) {
			try {
				for (int i = 0; i < jsonTags.length(); i++) {
					tags.add(new Tag(jsonTags.getString(i)));
				}
			} catch (JSONException jEx) {
				Log.d("JSONException in Tag.parseJSONArray", jEx.getMessage(), jEx);
			}
		}
		return tags;
	}

	/**
	 * Requires both an id and a value; if either is missing or has the wrong type the exception is
	 * logged and null is returned, so callers must check for null.
	 */
	public static Tag parseJSONObject(JSONObject jsonTag) {
		Tag t = new Tag();
		try {
			t.id = jsonTag.getLong("id");
			t.value = jsonTag.getString("value");
		} catch (JSONException jEx) {
			Log.d("JSONException in Location.parseJSONObject", jEx.getMessage(), jEx);
			t = null;
		}
		return t;
	}

	public void store() {
		RuntimeExceptionDao<Tag, Long> tagDao = Warehouse.getInstance().getDatabaseHelper().getTagRuntimeExceptionDao();
		// look the Tag up by its ID, not by its value
		if (tagDao.idExists(this.getId())) {
			// An existing row with this id is overwritten with every field of this object,
			// including nulls.
			tagDao.update(this);
		} else {
			tagDao.create(this);
		}
	}

	/**
	 * toArray() gives the Tag objects, as iteration, get() and toArray(T[]) do, so a copy made
	 * with addAll or a list's constructor holds Tags.
	 */
	public static class List extends ArrayList<Tag> {

		@Override
		public Object[] toArray() {
			// The array is sized to the list and filled in iteration order, so its runtime type is
			// Tag[] rather than Object[].
			Tag[] tagArray = new Tag[this.size()];
			int index = 0;
			for (Tag tag : this) {
				tagArray[index] = tag;
				index++;
			}
			return tagArray;
		}

	}

}
