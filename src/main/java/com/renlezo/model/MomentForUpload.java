/*
 * Holds a moment as sent for upload: the datetime as a string in the server date format, ids for
 * the location, images and permission groups, the tags, and the public flag. A datetime set from a
 * calendar is formatted in GMT with a private clone of Formats.serverDateFormat. The
 * getGregorianCalendar methods parse that string back and fall back to the epoch on failure. The
 * add methods create their list on first use, so an object from the no-arg constructor can be
 * filled one item at a time.
 */
package com.renlezo.model;

import com.crashlytics.android.Crashlytics;
import com.renlezo.Formats;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MomentForUpload {
    private String datetime;
    private String text;
    private Long location_id;
    private ArrayList<Long> images;
    private ArrayList<String> tags;
    private ArrayList<Long> permission_groups;
    private Boolean is_public;


    public MomentForUpload(String datetime, String text, Long location_id, ArrayList<Long> images, ArrayList<String> tags, ArrayList<Long> permission_groups, Boolean is_public) {
        this.datetime = datetime;
        this.text = text;
        this.location_id = location_id;
        this.images = images;
        this.tags = tags;
        this.permission_groups = permission_groups;
        this.is_public = is_public;
    }

    /**
     * Starts with every field null, including all three lists.
     */
    public MomentForUpload() {
        this(null, null, null, null, null, null, null);
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * The shared format is cloned so that setting GMT here does not change the time zone seen by
     * other users of Formats.serverDateFormat.
     */
    public void setDatetime(GregorianCalendar gregorianCalendar) {
        DateFormat df = (DateFormat)Formats.serverDateFormat.clone();
        df.setTimeZone(TimeZone.getTimeZone( "GMT"));
        this.datetime = df.format(gregorianCalendar.getTime());
    }

    /**
     * Parses with the shared format itself, not a GMT clone, so the result depends on that
     * format's own time zone; a null datetime leaves the calendar at the current time.
     */
    public GregorianCalendar getGregorianCalendar() {
        GregorianCalendar gC = new GregorianCalendar();
        //parsing may fail; fall back to the epoch.
        try {
            if (datetime != null) {
                gC.setTime(Formats.serverDateFormat.parse(datetime));
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Crashlytics.log("MomentForUpload.setDatetime error parsing datetime.");
            Crashlytics.logException(e);
            gC.setTimeInMillis(0l);
        }
        return gC;
    }

    /**
     * setTimeZone keeps the same instant and only changes which zone the calendar's fields are
     * reported in.
     */
    public GregorianCalendar getLocalGregorianCalendar() {
        GregorianCalendar gC = getGregorianCalendar();
        gC.setTimeZone(TimeZone.getDefault());
        return gC;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getLocation_id() {
        return location_id;
    }

    public void setLocation_id(Long location_id) {
        this.location_id = location_id;
    }

    public ArrayList<Long> getImages() {
        return images;
    }

    public void setImages(ArrayList<Long> images) {
        this.images = images;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<Long> getPermission_groups() {
        return permission_groups;
    }

    public void setPermission_groups(ArrayList<Long> permission_groups) {
        this.permission_groups = permission_groups;
    }

    public Boolean getIs_public() {
        return is_public;
    }

    public void setIs_public(Boolean is_public) {
        this.is_public = is_public;
    }


    /**
     * The list is created on first use because the no-arg constructor leaves images null.
     */
    public void addImageId(Long imageId) {
        if (images == null) {
            images = new ArrayList<>();
        }
        images.add(imageId);
    }

    public void addTag(String tag) {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        tags.add(tag);
    }

    public void addPermissionGroupId(Long permissionGroupId) {
        if (permission_groups == null) {
            permission_groups = new ArrayList<>();
        }
        permission_groups.add(permissionGroupId);
    }
}
