/*
 * Stores a moment-to-permission-group link as one row of a join table, using the DAO from the
 * Warehouse database helper. store() inserts the pair only when no row already holds the same
 * moment id and permission group id, so calling it twice does not add a second row.
 * flushForMoment() deletes every link row for one moment. The moment side is not auto-refreshed,
 * so a loaded row carries only the moment's id, while its permission group is refreshed one level
 * deep.
 */
package com.renlezo.model;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renlezo.warehouse.Warehouse;

import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = "moments_permission_groups")
public class MomentPermissionGroup {

	@DatabaseField(generatedId = true)
	private Long id;

	final public static String MOMENT_ID_COLUMN_NAME = "moment_id";
	final public static String MOMENT_ID_FIELD_NAME = "moment";
	/**
	 * With foreignAutoRefresh off, a queried row's Moment has only its id filled in; other fields
	 * stay empty until refreshed.
	 */
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = false, columnName = MOMENT_ID_COLUMN_NAME)
	private Moment moment;

	final public static String PERMISSION_GROUP_ID_COLUMN_NAME = "permission_group_id";
	final public static String PERMISSION_GROUP_ID_FIELD_NAME = "permission_group";
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, columnName = PERMISSION_GROUP_ID_COLUMN_NAME)
	private PermissionGroup permission_group;

	public MomentPermissionGroup() {
	}

	public MomentPermissionGroup(Moment m, PermissionGroup p) {
		this.moment = m;
		this.permission_group = p;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Moment getMoment() {
		return moment;
	}

	public void setMoment(Moment moment) {
		this.moment = moment;
	}

	public PermissionGroup getPermission_group() {
		return permission_group;
	}

	public void setPermission_group(PermissionGroup permission_group) {
		this.permission_group = permission_group;
	}

	/**
	 * Precondition: both moment and permission_group are set and have ids, otherwise the getId()
	 * calls throw NullPointerException before any query runs.
	 */
	public void store() {
		RuntimeExceptionDao<MomentPermissionGroup, Long> momentPermissionDao = Warehouse.getInstance().getDatabaseHelper().getMomentPermissionGroupRuntimeExceptionDao();
		HashMap<String, Object> valuesMap = new HashMap<String, Object>();
		valuesMap.put(PERMISSION_GROUP_ID_COLUMN_NAME, this.permission_group.getId());
		valuesMap.put(MOMENT_ID_COLUMN_NAME, this.moment.getId());
		// The map is keyed by column names, so the query matches rows whose two foreign-key
		// columns equal this pair.
		List<MomentPermissionGroup> result = momentPermissionDao.queryForFieldValues(valuesMap);
		if (result.size() <= 0) {
			momentPermissionDao.create(this);
		}
	}

	public static void flushForMoment(Moment moment) {
		RuntimeExceptionDao<MomentPermissionGroup, Long> momentPermissionDao = Warehouse.getInstance().getDatabaseHelper().getMomentPermissionGroupRuntimeExceptionDao();
		// Loads all rows for the moment's id and deletes them as one collection; when the moment
		// has no links, nothing is deleted.
		momentPermissionDao.delete(momentPermissionDao.queryForEq(MOMENT_ID_COLUMN_NAME, moment.getId()));
	}

}
