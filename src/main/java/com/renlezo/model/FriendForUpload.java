/*
 * Mutable holder pairing a friend handle with a permission_group_id; both stay null until set
 * through the two-argument constructor or the setters.
 */
package com.renlezo.model;

public class FriendForUpload {

    private String handle;
    private Long permission_group_id;

    /**
     * Chains to the two-argument constructor, leaving both fields null.
     */
    public FriendForUpload() {
        this(null, null);
    }

    public FriendForUpload(String handle, Long permission_group_id) {
        this.handle = handle;
        this.permission_group_id = permission_group_id;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public Long getPermission_group_id() {
        return permission_group_id;
    }

    public void setPermission_group_id(Long permission_group_id) {
        this.permission_group_id = permission_group_id;
    }

}
