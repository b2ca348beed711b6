/*
 * Represents a user row that is filled from JSON-like data, saved to the local database and passed
 * as a Parcel via a Gson JSON string. store() merges into an existing row with the same id,
 * copying over only non-null fields and saving the profile image only when its id differs, or else
 * saves the image and permission group first and then creates the row. getSmallProfilePic() falls
 * back to a configured placeholder URL when any link in the image chain is missing. getInviteUrl()
 * builds a token from the id and a SHA-256 hash of the email.
 */
package com.renlezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renlezo.App;
import com.renlezo.warehouse.Warehouse;

import java.util.ArrayList;

@DatabaseTable(tableName = "users")
public class User implements Parcelable {

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	final public static String ID_FIELD_NAME = "id";
	@DatabaseField(columnName = ID_FIELD_NAME, id = true, unique = true)
	private Long id;

	final public static String HANDLE_FIELD_NAME = "handle";
	@DatabaseField(columnName = HANDLE_FIELD_NAME)
	private String handle;

	final public static String EMAIL_FIELD_NAME = "email";
	@DatabaseField(columnName = EMAIL_FIELD_NAME)
	private String email;

	final public static String FULLNAME_FIELD_NAME = "fullname";
	@DatabaseField(columnName = FULLNAME_FIELD_NAME)
	private String fullname;

	final public static String BIRTHDATE_FIELD_NAME = "birthdate";
	@DatabaseField(columnName = BIRTHDATE_FIELD_NAME)
	private String birthdate;

	final public static String PROFILE_PIC_FIELD_NAME = "profile_pic";
	/**
	 * Auto-refresh goes up to four levels deep, so loading a user also loads the image and its
	 * nested objects.
	 */
	@DatabaseField(columnName = PROFILE_PIC_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel=4)
	private Image profile_pic;

	final public static String PERMISSION_GROUP_FIELD_NAME = "permission_group";
	@DatabaseField(columnName = PERMISSION_GROUP_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel=1)
	private PermissionGroup permission_group;

	/**
	 * Transient, so Gson leaves it out of parcels, and with no DatabaseField it is never saved;
	 * the copy constructor does not copy it either.
	 */
	private transient String avatarUrl;

	public User() {
	}

	public User(Long id, String handle, String email, String fullname, String birthdate, Image profilePic, PermissionGroup permissionGroup) {
		this.id = id;
		this.handle = handle;
		this.email = email;
		this.fullname = fullname;
		this.birthdate = birthdate;
		this.profile_pic = profilePic;
		this.permission_group = permissionGroup;
	}

	public User(User u) {
		// Copies references, so the copy shares the profile image and permission group objects
		// with the source.
		this(u.getId(), u.getHandle(), u.getEmail(), u.getFullname(), u.getBirthdate(), u.getProfilePic(), u.getPermission_group());
	}

	public User(Parcel in) {
		this(new Gson().fromJson(in.readString(), User.class));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Gson also writes the nested profile image and permission group into the one JSON string.
		dest.writeString(new Gson().toJson(this));
	}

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public PermissionGroup getPermission_group() {
		return permission_group;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	
	public Image getProfilePic() {
		return profile_pic;
	}

	public void store() {
		// Syncs store on several threads at once; one store at a time, or two insert the same row.
		synchronized (Warehouse.getInstance().getDatabaseHelper()) {
			RuntimeExceptionDao<User, Long> userDao = Warehouse.getInstance().getDatabaseHelper().getUserRuntimeExceptionDao();
			// Looks up the stored row by this user's id; null means no row exists yet.
			User storedUser = userDao.queryForSameId(this);
			if (storedUser != null) {
				if (profile_pic != null) {
					// only store the image if it differs from the stored one, based on ids
					if (storedUser.profile_pic == null || !profile_pic.getId().equals(storedUser.profile_pic.getId())) {
						profile_pic.store();
						storedUser.profile_pic = profile_pic;
					}
				}
				// In this branch the permission group is only linked, not stored; a group not yet
				// in its table is left unsaved.
				if (this.permission_group != null) {
					storedUser.permission_group = this.permission_group;
				}
				if (this.handle != null) {
					storedUser.handle = this.handle;
				}
				if (this.email != null) {
					storedUser.email = this.email;
				}
				if (fullname != null) {
					storedUser.fullname = this.fullname;
				}
				if (this.birthdate != null) {
					storedUser.birthdate = this.birthdate;
				}
				// Fields that are null on this object keep their stored values, so a partial user
				// cannot clear stored data.
				userDao.update(storedUser);
			} else {
				if (profile_pic != null) {
					profile_pic.store();
				}
				if (this.permission_group != null) {
					// Related rows are written before the user so their foreign keys point at
					// existing rows.
					getPermission_group().store();
				}
				userDao.create(this);
			}
		}
	}

	public static class List extends ArrayList<User> {

	}

	public String getSmallProfilePic(){
		// TODO: handle this better, somehow promise a url exists
		String profilePic;
		try {
			// Any null along the chain (no image, file or profile size) throws here and is handled
			// below.
			profilePic =  getProfilePic().getFile().getProfile().getUrl();	
		} catch (NullPointerException e) {
			// The missing image is logged to Crashlytics and the placeholder URL from the app
			// config is returned, so the result is never null from this path.
			Crashlytics.logException(e);
			profilePic = App.gC(App.C.PROFILE_PLACEHOLDER_IMAGE_URL);
		}
		return profilePic;
	}

	/**
	 * Needs non-null id and email. For id 42 the string is "42:" plus the 64-character hex SHA-256
	 * of the email; it is base64url-encoded and put into the invitation URL template.
	 */
	public String getInviteUrl() {
		String hashedEmail = Hashing.sha256().hashString(this.getEmail(), Charsets.US_ASCII).toString();
		String inviteString = this.getId().toString() + ":" + hashedEmail;
		String inviteToken = BaseEncoding.base64Url().encode(inviteString.getBytes(Charsets.US_ASCII));
		return String.format(App.gC(App.C.INVITATION_URL_TEMPLATE), inviteToken);
	}

}
