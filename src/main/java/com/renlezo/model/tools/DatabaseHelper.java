/*
 * Opens and manages the app's ORMLite-backed SQLite database and hands out one lazily built DAO
 * per entity. SQLiteOpenHelper calls onCreate on a fresh install, which creates fourteen entity
 * tables, and calls onUpgrade when the stored version is lower than DATABASE_VERSION. onUpgrade
 * drops every table through doDeleteTables and then rebuilds them with onCreate, so stored rows do
 * not survive a version change. Each entity has a getter for a checked Dao and one for a
 * RuntimeExceptionDao; each getter builds its DAO on first use and keeps it in a field. close
 * releases the connection and empties every field, so the next getter call builds a fresh DAO.
 */
package com.renlezo.model.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ReferenceObjectCache;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renlezo.R;
import com.renlezo.model.Comment;
import com.renlezo.model.Conversation;
import com.renlezo.model.ConversationUser;
import com.renlezo.model.Friend;
import com.renlezo.model.Image;
import com.renlezo.model.Location;
import com.renlezo.model.MediaFile;
import com.renlezo.model.Moment;
import com.renlezo.model.MomentPermissionGroup;
import com.renlezo.model.MomentTag;
import com.renlezo.model.PermissionGroup;
import com.renlezo.model.Pic;
import com.renlezo.model.Tag;
import com.renlezo.model.User;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Changing this name makes SQLiteOpenHelper open a different file, so existing data is left
	 * behind in the old file rather than migrated.
	 */
	private static final String DATABASE_NAME = "tuo_orm.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open; for example, a
	 * device holding version 2 gets onUpgrade(2, 3), which wipes and recreates all tables.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Each entity has a pair of cached DAO fields: a checked-exception Dao and a
	 * RuntimeExceptionDao. Both stay null until the matching getter first runs, and close resets
	 * them to null.
	 */
	private Dao<Tag, Long> tagDao = null;
	private RuntimeExceptionDao<Tag, Long> tagRuntimeExceptionDao = null;

	private Dao<Friend, Long> friendDao = null;
	private RuntimeExceptionDao<Friend, Long> friendRuntimeExceptionDao = null;

	private Dao<Location, Long> locationDao = null;
	private RuntimeExceptionDao<Location, Long> locationRuntimeExceptionDao = null;

	private Dao<Image, Long> imageDao = null;
	private RuntimeExceptionDao<Image, Long> imageRuntimeExceptionDao = null;

	private Dao<Moment, Long> momentDao = null;
	private RuntimeExceptionDao<Moment, Long> momentRuntimeExceptionDao = null;

	private Dao<Comment, Long> commentDao = null;
	private RuntimeExceptionDao<Comment, Long> commentRuntimeExceptionDao = null;

	private Dao<Conversation, Long> conversationDao = null;
	private RuntimeExceptionDao<Conversation, Long> conversationRuntimeExceptionDao = null;

	private Dao<MediaFile, Long> mediaFileDao = null;
	private RuntimeExceptionDao<MediaFile, Long> mediaFileRuntimeExceptionDao = null;

	private Dao<PermissionGroup, Long> permissionGroupDao = null;
	private RuntimeExceptionDao<PermissionGroup, Long> permissionGroupRuntimeExceptionDao = null;

	private Dao<Pic, Long> picDao = null;
	private RuntimeExceptionDao<Pic, Long> picRuntimeExceptionDao = null;

	private Dao<User, Long> userDao = null;
	private RuntimeExceptionDao<User, Long> userRuntimeExceptionDao = null;

	private Dao<MomentPermissionGroup, Long> momentPermissionGroupDao = null;
	private RuntimeExceptionDao<MomentPermissionGroup, Long> momentPermissionGroupRuntimeExceptionDao = null;

	private Dao<ConversationUser, Long> conversationUserDao = null;
	private RuntimeExceptionDao<ConversationUser, Long> conversationUserRuntimeExceptionDao = null;

	private Dao<MomentTag, Long> momentTagDao = null;
	private RuntimeExceptionDao<MomentTag, Long> momentTagRuntimeExceptionDao = null;

	/**
	 * The null cursor factory selects the default cursor. The raw resource supplies the table
	 * configuration written by DatabaseConfigUtil, so that file should be regenerated after entity
	 * fields change, or the configuration will no longer match the classes.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION,
				R.raw.ormlite_config);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		// Tables are created one after another, so if one createTable call throws, the tables
		// before it already exist and the ones after it are never created.
		try {
			TableUtils.createTable(connectionSource, Tag.class);
			TableUtils.createTable(connectionSource, Friend.class);
			TableUtils.createTable(connectionSource, Location.class);
			TableUtils.createTable(connectionSource, Pic.class);
			TableUtils.createTable(connectionSource, MediaFile.class);
			TableUtils.createTable(connectionSource, Image.class);
			TableUtils.createTable(connectionSource, Conversation.class);
			TableUtils.createTable(connectionSource, Comment.class);
			TableUtils.createTable(connectionSource, PermissionGroup.class);
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, Moment.class);
			TableUtils.createTable(connectionSource,
					MomentPermissionGroup.class);
			TableUtils.createTable(connectionSource, ConversationUser.class);
			TableUtils.createTable(connectionSource, MomentTag.class);
		} catch (SQLException e) {

			// onCreate cannot declare SQLException, so it is wrapped and rethrown unchecked. The
			// failure then surfaces from whatever call opened the database.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVer, int newVer) {
		// oldVer and newVer are ignored, so any upgrade path, whether 1 to 3 or 2 to 3, takes the
		// same drop-and-recreate route and every stored row is lost.
		try {
			doDeleteTables(connectionSource);
			onCreate(sqLiteDatabase, connectionSource);
		} catch (SQLException e) {
			// The failure is logged with the helper's class name as the tag before being rethrown,
			// because the open call above this method only sees an unchecked exception.
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void close() {
		// The superclass closes the connection source first. Emptying the fields afterwards means
		// each getter calls getDao again on its next use instead of returning a DAO cached before
		// the close.
		super.close();
		tagDao = null;
		tagRuntimeExceptionDao = null;
		friendDao = null;
		friendRuntimeExceptionDao = null;
		locationDao = null;
		locationRuntimeExceptionDao = null;
		imageDao = null;
		imageRuntimeExceptionDao = null;
		momentDao = null;
		momentRuntimeExceptionDao = null;
		commentDao = null;
		commentRuntimeExceptionDao = null;
		conversationDao = null;
		conversationRuntimeExceptionDao = null;
		mediaFileDao = null;
		mediaFileRuntimeExceptionDao = null;
		permissionGroupDao = null;
		permissionGroupRuntimeExceptionDao = null;
		picDao = null;
		picRuntimeExceptionDao = null;
		userDao = null;
		userRuntimeExceptionDao = null;
		momentPermissionGroupDao = null;
		momentPermissionGroupRuntimeExceptionDao = null;
		conversationUserDao = null;
		conversationUserRuntimeExceptionDao = null;
		momentTagDao = null;
		momentTagRuntimeExceptionDao = null;
	}

	/**
	 * Drop all db tables.
	 */
	public void doDeleteTables(ConnectionSource connectionSource)
			throws SQLException {
		TableUtils.dropTable(connectionSource, Tag.class, true);
		TableUtils.dropTable(connectionSource, Friend.class, true);
		TableUtils.dropTable(connectionSource, Location.class, true);
		TableUtils.dropTable(connectionSource, Pic.class, true);
		TableUtils.dropTable(connectionSource, MediaFile.class, true);
		TableUtils.dropTable(connectionSource, Image.class, true);
		TableUtils.dropTable(connectionSource, Conversation.class, true);
		TableUtils.dropTable(connectionSource, Comment.class, true);
		TableUtils.dropTable(connectionSource, PermissionGroup.class, true);
		TableUtils.dropTable(connectionSource, User.class, true);
		TableUtils.dropTable(connectionSource, Moment.class, true);
		TableUtils.dropTable(connectionSource, MomentPermissionGroup.class,
				true);
		TableUtils.dropTable(connectionSource, ConversationUser.class, true);
		TableUtils.dropTable(connectionSource, MomentTag.class, true);
	}

	/**
	 * Unlike the other getters, this one attaches no object cache, so each query through this Dao
	 * builds its Tag objects from the database.
	 */
	public Dao<Tag, Long> getTagDao() throws SQLException {
		if (tagDao == null) {
			tagDao = getDao(Tag.class);
		}
		return tagDao;
	}

	/**
	 * A RuntimeExceptionDao rethrows SQLException as an unchecked exception, so callers need no
	 * try/catch. The soft cache holds loaded objects by id behind soft references, so repeated
	 * lookups can return the same instance until the garbage collector clears it under memory
	 * pressure.
	 */
	public RuntimeExceptionDao<Tag, Long> getTagRuntimeExceptionDao() {
		if (tagRuntimeExceptionDao == null) {
			tagRuntimeExceptionDao = getRuntimeExceptionDao(Tag.class);
			tagRuntimeExceptionDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return tagRuntimeExceptionDao;
	}

	/**
	 * The cache is attached only when the DAO is first built, so it lasts until close empties this
	 * field.
	 */
	public Dao<Friend, Long> getFriendDao() throws SQLException {
		if (friendDao == null) {
			friendDao = getDao(Friend.class);
			  friendDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return friendDao;
	}

	/**
	 * This getter and getFriendDao each attach their own soft cache.
	 */
	public RuntimeExceptionDao<Friend, Long> getFriendRuntimeExceptionDao() {
		if (friendRuntimeExceptionDao == null) {
			friendRuntimeExceptionDao = getRuntimeExceptionDao(Friend.class);
			friendRuntimeExceptionDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return friendRuntimeExceptionDao;
	}

	/**
	 * If getDao throws, the field keeps its null value and the SQLException reaches the caller, so
	 * the next call simply tries again.
	 */
	public Dao<Location, Long> getLocationDao() throws SQLException {
		if (locationDao == null) {
			locationDao = getDao(Location.class);
			  locationDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return locationDao;
	}

	/**
	 * A failure inside getRuntimeExceptionDao reaches the caller as an unchecked exception, and
	 * the null field leads to a retry on the next call.
	 */
	public RuntimeExceptionDao<Location, Long> getLocationRuntimeExceptionDao() {
		if (locationRuntimeExceptionDao == null) {
			locationRuntimeExceptionDao = getRuntimeExceptionDao(Location.class);
			locationRuntimeExceptionDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return locationRuntimeExceptionDao;
	}
	/**
	 * The DAO is built and given a soft cache on the first call; later calls return the same
	 * instance until close.
	 */
	public Dao<Image, Long> getImageDao() throws SQLException {
		if (imageDao == null) {
			imageDao = getDao(Image.class);
			imageDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return imageDao;
	}

	/**
	 * The null check runs without synchronization, so the single-instance guarantee holds only
	 * when calls do not overlap.
	 */
	public RuntimeExceptionDao<Image, Long> getImageRuntimeExceptionDao() {
		if (imageRuntimeExceptionDao == null) {
			imageRuntimeExceptionDao = getRuntimeExceptionDao(Image.class);
			imageRuntimeExceptionDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return imageRuntimeExceptionDao;
	}
	/**
	 * Moment uses the same lazy, soft-cached pattern as the getters above.
	 */
	public Dao<Moment, Long> getMomentDao() throws SQLException {
		if (momentDao == null) {
			momentDao = getDao(Moment.class);
			momentDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return momentDao;
	}

	/**
	 * The soft cache means a Moment changed through one lookup may be the same object another
	 * caller already holds.
	 */
	public RuntimeExceptionDao<Moment, Long> getMomentRuntimeExceptionDao() {
		if (momentRuntimeExceptionDao == null) {
			momentRuntimeExceptionDao = getRuntimeExceptionDao(Moment.class);
			momentRuntimeExceptionDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return momentRuntimeExceptionDao;
	}
	/**
	 * This checked-exception variant forces callers to handle SQLException, unlike
	 * getCommentRuntimeExceptionDao.
	 */
	public Dao<Comment, Long> getCommentDao() throws SQLException {
		if (commentDao == null) {
			commentDao = getDao(Comment.class);
			commentDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return commentDao;
	}

	/**
	 * The unchecked variant suits callers that cannot declare SQLException.
	 */
	public RuntimeExceptionDao<Comment, Long> getCommentRuntimeExceptionDao() {
		if (commentRuntimeExceptionDao == null) {
			commentRuntimeExceptionDao = getRuntimeExceptionDao(Comment.class);
			commentRuntimeExceptionDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return commentRuntimeExceptionDao;
	}
	/**
	 * Conversation follows the same first-call construction as the other getters.
	 */
	public Dao<Conversation, Long> getConversationDao() throws SQLException {
		if (conversationDao == null) {
			conversationDao = getDao(Conversation.class);
			conversationDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return conversationDao;
	}

	/**
	 * Built once per open helper lifetime and replaced only after close.
	 */
	public RuntimeExceptionDao<Conversation, Long> getConversationRuntimeExceptionDao() {
		if (conversationRuntimeExceptionDao == null) {
			conversationRuntimeExceptionDao = getRuntimeExceptionDao(Conversation.class);
			conversationRuntimeExceptionDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return conversationRuntimeExceptionDao;
	}

	/**
	 * MediaFile gets the same lazy construction and soft cache as the other entities.
	 */
	public Dao<MediaFile, Long> getMediaFileDao() throws SQLException {
		if (mediaFileDao == null) {
			mediaFileDao = getDao(MediaFile.class);
			mediaFileDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return mediaFileDao;
	}

	/**
	 * Any SQLException raised while building or using this DAO arrives as a RuntimeException.
	 */
	public RuntimeExceptionDao<MediaFile, Long> getMediaFileRuntimeExceptionDao() {
		if (mediaFileRuntimeExceptionDao == null) {
			mediaFileRuntimeExceptionDao = getRuntimeExceptionDao(MediaFile.class);
			mediaFileRuntimeExceptionDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return mediaFileRuntimeExceptionDao;
	}
	/**
	 * A soft cache is attached here too, so repeated id lookups may return a shared instance.
	 */
	public Dao<PermissionGroup, Long> getPermissionGroupDao() throws SQLException {
		if (permissionGroupDao == null) {
			permissionGroupDao = getDao(PermissionGroup.class);
			permissionGroupDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return permissionGroupDao;
	}

	/**
	 * The field stays null on failure, so a later call tries again.
	 */
	public RuntimeExceptionDao<PermissionGroup, Long> getPermissionGroupRuntimeExceptionDao() {
		if (permissionGroupRuntimeExceptionDao == null) {
			permissionGroupRuntimeExceptionDao = getRuntimeExceptionDao(PermissionGroup.class);
			permissionGroupRuntimeExceptionDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return permissionGroupRuntimeExceptionDao;
	}
	/**
	 * Pic follows the same lazy, cached pattern as the getters above.
	 */
	public Dao<Pic, Long> getPicDao() throws SQLException {
		if (picDao == null) {
			picDao = getDao(Pic.class);
			picDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return picDao;
	}

	/**
	 * The unchecked counterpart of getPicDao.
	 */
	public RuntimeExceptionDao<Pic, Long> getPicRuntimeExceptionDao() {
		if (picRuntimeExceptionDao == null) {
			picRuntimeExceptionDao = getRuntimeExceptionDao(Pic.class);
			picRuntimeExceptionDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return picRuntimeExceptionDao;
	}
	/**
	 * The User DAO is built on first use and kept until close.
	 */
	public Dao<User, Long> getUserDao() throws SQLException {
		if (userDao == null) {
			userDao = getDao(User.class);
			userDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return userDao;
	}

	/**
	 * Repeated lookups of the same User id may return one shared object while it is still softly
	 * reachable.
	 */
	public RuntimeExceptionDao<User, Long> getUserRuntimeExceptionDao() {
		if (userRuntimeExceptionDao == null) {
			userRuntimeExceptionDao = getRuntimeExceptionDao(User.class);
			userRuntimeExceptionDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return userRuntimeExceptionDao;
	}
	/**
	 * This entity's table is the fifth from last to be created in onCreate.
	 */
	public Dao<MomentPermissionGroup, Long> getMomentPermissionGroupDao() throws SQLException {
		if (momentPermissionGroupDao == null) {
			momentPermissionGroupDao = getDao(MomentPermissionGroup.class);
			momentPermissionGroupDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return momentPermissionGroupDao;
	}

	/**
	 * The same lazy construction and soft cache as the other getters.
	 */
	public RuntimeExceptionDao<MomentPermissionGroup, Long> getMomentPermissionGroupRuntimeExceptionDao() {
		if (momentPermissionGroupRuntimeExceptionDao == null) {
			momentPermissionGroupRuntimeExceptionDao = getRuntimeExceptionDao(MomentPermissionGroup.class);
			momentPermissionGroupRuntimeExceptionDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return momentPermissionGroupRuntimeExceptionDao;
	}

	/**
	 * ConversationUser follows the same cached-DAO pattern.
	 */
	public Dao<ConversationUser, Long> getConversationUserDao() throws SQLException {
		if (conversationUserDao == null) {
			conversationUserDao = getDao(ConversationUser.class);
			conversationUserDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return conversationUserDao;
	}

	/**
	 * Unchecked variant; wraps SQLException as a RuntimeException.
	 */
	public RuntimeExceptionDao<ConversationUser, Long> getConversationUserRuntimeExceptionDao() {
		if (conversationUserRuntimeExceptionDao == null) {
			conversationUserRuntimeExceptionDao = getRuntimeExceptionDao(ConversationUser.class);
			conversationUserRuntimeExceptionDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return conversationUserRuntimeExceptionDao;
	}
	/**
	 * MomentTag's table is the last one created in onCreate and the last one dropped in
	 * doDeleteTables.
	 */
	public Dao<MomentTag, Long> getMomentTagDao() throws SQLException {
		if (momentTagDao == null) {
			momentTagDao = getDao(MomentTag.class);
			momentTagDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return momentTagDao;
	}

	/**
	 * This is the last of the getter pairs, all of which close resets to null.
	 */
	public RuntimeExceptionDao<MomentTag, Long> getMomentTagRuntimeExceptionDao() {
		if (momentTagRuntimeExceptionDao == null) {
			momentTagRuntimeExceptionDao = getRuntimeExceptionDao(MomentTag.class);
			momentTagRuntimeExceptionDao.setObjectCache(ReferenceObjectCache.makeSoftCache());
		}
		return momentTagRuntimeExceptionDao;
	}



}
