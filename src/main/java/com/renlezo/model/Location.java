package com.renlezo.model;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renlezo.warehouse.Warehouse;

import java.util.ArrayList;
import java.util.Date;

/**
 * A labelled place saved by a user. The id is the server's, so a location built on the device has
 * a null id until the server answers the upload.
 */
@DatabaseTable(tableName = "locations")
public class Location {

    private static final String STATIC_MAP_BASE_URL = "https://maps.googleapis.com/maps/api/staticmap";

    public static final String ID_FIELD_NAME = "id";
    public static final String USER_ID_FIELD_NAME = "user_id";
    public static final String LABEL_FIELD_NAME = "label";
    public static final String LATITUDE_FIELD_NAME = "latitude";
    public static final String LONGITUDE_FIELD_NAME = "longitude";
    public static final String STREET_FIELD_NAME = "street";
    public static final String CITY_FIELD_NAME = "city";
    public static final String ZIP_FIELD_NAME = "zip";
    public static final String STATE_FIELD_NAME = "state";
    public static final String COUNTRY_FIELD_NAME = "country";
    public static final String CREATED_AT_FIELD_NAME = "created_at";
    public static final String UPDATED_AT_FIELD_NAME = "updated_at";

    @DatabaseField(columnName = ID_FIELD_NAME, id = true, unique = true)
    private Long id; // null until the server assigns one

    @DatabaseField(columnName = USER_ID_FIELD_NAME)
    private Long user_id;

    @DatabaseField(columnName = LABEL_FIELD_NAME)
    private String label;

    @DatabaseField(columnName = LATITUDE_FIELD_NAME)
    private Double latitude;

    @DatabaseField(columnName = LONGITUDE_FIELD_NAME)
    private Double longitude;

    @DatabaseField(columnName = STREET_FIELD_NAME)
    private String street;

    @DatabaseField(columnName = CITY_FIELD_NAME)
    private String city;

    @DatabaseField(columnName = ZIP_FIELD_NAME)
    private String zip;

    @DatabaseField(columnName = STATE_FIELD_NAME)
    private String state;

    @DatabaseField(columnName = COUNTRY_FIELD_NAME)
    private String country;

    @DatabaseField(columnName = CREATED_AT_FIELD_NAME)
    private Date created_at;

    @DatabaseField(columnName = UPDATED_AT_FIELD_NAME)
    private Date updated_at;

    /**
     * Every field, including the id, starts null.
     */
    public Location() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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
     * Returns null unless both coordinates are set.
     */
    public LatLng getLatLng() {
        if (latitude == null || longitude == null) {
            return null;
        }
        return new LatLng(latitude, longitude);
    }

    /**
     * A null latLng clears both coordinates.
     */
    public void setLatLng(LatLng latLng) {
        if (latLng == null) {
            this.latitude = null;
            this.longitude = null;
        } else {
            this.latitude = latLng.latitude;
            this.longitude = latLng.longitude;
        }
    }

    /**
     * Static map image of the given size in pixels, centred on this location with a marker on it.
     * Returns null without both coordinates; Picasso then shows no image.
     */
    public Uri getStaticGoogleMapUri(int width, int height, int zoom, boolean sensor) {
        LatLng latLng = getLatLng();
        if (latLng == null) {
            return null;
        }
        String center = latLng.latitude + "," + latLng.longitude;
        return Uri.parse(STATIC_MAP_BASE_URL).buildUpon()
                .appendQueryParameter("center", center)
                .appendQueryParameter("zoom", String.valueOf(zoom))
                .appendQueryParameter("size", width + "x" + height)
                .appendQueryParameter("markers", center)
                .appendQueryParameter("sensor", String.valueOf(sensor))
                .build();
    }

    /**
     * Looks the location up by its id: an existing row is updated, otherwise a new one is created.
     */
    public void store() {
        // The moment and location syncs store locations on two threads; one at a time, as Image.
        synchronized (Warehouse.getInstance().getDatabaseHelper()) {
            RuntimeExceptionDao<Location, Long> locationDao = Warehouse.getInstance().getDatabaseHelper().getLocationRuntimeExceptionDao();
            if (locationDao.idExists(this.getId())) {
                locationDao.update(this);
            } else {
                locationDao.create(this);
            }
        }
    }

    public static class List extends ArrayList<Location> {
    }
}
