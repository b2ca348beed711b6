/*
 * Stores a moment-to-tag link as one row of a join table, through the DAO from the Warehouse
 * database helper. store() looks up rows with the same tag id and moment id and creates this one
 * only when none is found, so repeated calls keep one row per pair. A loaded row's moment holds
 * only its id, while its tag is refreshed one level deep.
 */
package com.renlezo.model;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renlezo.warehouse.Warehouse;

import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = "moments_tags")
public class MomentTag {

	@DatabaseField(generatedId = true)
	private Long id;

	final public static String MOMENT_ID_COLUMN_NAME = "moment_id";
	final public static String MOMENT_ID_FIELD_NAME = "moment";
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = false, columnName = MOMENT_ID_COLUMN_NAME)
	private Moment moment;

	final public static String TAG_ID_COLUMN_NAME = "tag_id";
	final public static String TAG_ID_FIELD_NAME = "tag";
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, columnName = TAG_ID_COLUMN_NAME)
	private Tag tag;

	public MomentTag() {
	}

	public MomentTag(Moment m, Tag t) {
		this.moment = m;
		this.tag = t;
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

	public Tag getTag() {
		return tag;
	}

	public void setTag(Tag tag) {
		this.tag = tag;
	}

	/**
	 * Both tag and moment must be set and carry ids, or the lookup throws NullPointerException; a
	 * Tag built from a bare value has a null id.
	 */
	public void store() {
		RuntimeExceptionDao<MomentTag, Long> momentTagDao = Warehouse.getInstance().getDatabaseHelper().getMomentTagRuntimeExceptionDao();
		HashMap<String, Object> valuesMap = new HashMap<String, Object>();
		valuesMap.put(TAG_ID_COLUMN_NAME, this.tag.getId());
		valuesMap.put(MOMENT_ID_COLUMN_NAME, this.moment.getId());
		List<MomentTag> result = momentTagDao.queryForFieldValues(valuesMap);
		if (result.size() <= 0) {
			momentTagDao.create(this);
		}
	}

}
