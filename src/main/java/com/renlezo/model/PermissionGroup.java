package com.renlezo.model;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renlezo.warehouse.Warehouse;

import java.util.ArrayList;
import java.util.Date;

/**
 * A named group a user sorts friends into; moments are shared with groups. The id is the
 * server's.
 */
@DatabaseTable(tableName = "permission_groups")
public class PermissionGroup {

    public static final String ID_FIELD_NAME = "id";
    public static final String GROUP_FIELD_NAME = "group";
    public static final String USER_ID_FIELD_NAME = "user_id";
    public static final String CREATED_AT_FIELD_NAME = "created_at";
    public static final String UPDATED_AT_FIELD_NAME = "updated_at";

    @DatabaseField(columnName = ID_FIELD_NAME, id = true, unique = true)
    private Long id;

    /**
     * The group's name.
     */
    @DatabaseField(columnName = GROUP_FIELD_NAME)
    private String group;

    @DatabaseField(columnName = USER_ID_FIELD_NAME)
    private Long user_id;

    @DatabaseField(columnName = CREATED_AT_FIELD_NAME)
    private Date created_at;

    @DatabaseField(columnName = UPDATED_AT_FIELD_NAME)
    private Date updated_at;

    public PermissionGroup() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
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
     * Looks the group up by its id: an existing row is updated, otherwise a new one is created.
     */
    public void store() {
        // Syncs store on several threads at once; one store at a time, or two insert the same row.
        synchronized (Warehouse.getInstance().getDatabaseHelper()) {
            RuntimeExceptionDao<PermissionGroup, Long> dao = Warehouse.getInstance().getDatabaseHelper().getPermissionGroupRuntimeExceptionDao();
            if (dao.idExists(this.getId())) {
                dao.update(this);
            } else {
                dao.create(this);
            }
        }
    }

    public static class List extends ArrayList<PermissionGroup> {
    }
}
