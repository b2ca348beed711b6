/*
 * Holds one friendship as plain mutable fields: a row id, a status code, two friend ids each
 * paired with its own p_group id, and creation and update times. The class has no persistence
 * annotations or logic of its own, so whoever fills it sets every field through the constructor or
 * the setters.
 */
package com.renlezo.model;

import java.util.Date;

public class Friendship {

    /**
     * All fields are boxed types, so each one can be null, and the no-argument constructor leaves
     * every one of them null.
     */
    private Long        id;
    private Long        status;
    private Long        friend1_id;
    private Long        friend1_p_group_id;
    private Long        friend2_id;
    private Long        friend2_p_group_id;
    private Date        created_at;
    private Date        updated_at;

    public Friendship() {
        this(null, null, null, null, null, null, null, null);
    }

    /**
     * Takes the values in field order, each friend id followed by its p_group id, and stores them
     * without any checks.
     */
    public Friendship(Long id, Long status,
            Long friend1_id, Long friend1_p_group_id,
            Long friend2_id, Long friend2_p_group_id,
            Date created_at, Date updated_at) {

        this.id = id;
        this.status = status;
        this.friend1_id = friend1_id;
        this.friend1_p_group_id = friend1_p_group_id;
        this.friend2_id = friend2_id;
        this.friend2_p_group_id = friend2_p_group_id;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStatus() {
        return status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public Long getFriend1_id() {
        return friend1_id;
    }

    public void setFriend1_id(Long friend1_id) {
        this.friend1_id = friend1_id;
    }

    public Long getFriend1_p_group_id() {
        return friend1_p_group_id;
    }

    public void setFriend1_p_group_id(Long friend1_p_group_id) {
        this.friend1_p_group_id = friend1_p_group_id;
    }

    public Long getFriend2_id() {
        return friend2_id;
    }

    public void setFriend2_id(Long friend2_id) {
        this.friend2_id = friend2_id;
    }

    public Long getFriend2_p_group_id() {
        return friend2_p_group_id;
    }

    public void setFriend2_p_group_id(Long friend2_p_group_id) {
        this.friend2_p_group_id = friend2_p_group_id;
    }

    /**
     * Returns the stored Date object itself, so a caller that mutates it changes this record too;
     * getUpdated_at behaves the same way.
     */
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

}
