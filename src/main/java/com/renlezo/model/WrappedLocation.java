/*
 * Carries a single Location, which may be null, in one mutable field with no checks.
 */
package com.renlezo.model;

public class WrappedLocation {

    private Location location;

    /**
     * Leaves location null until setLocation is called.
     */
    public WrappedLocation() {
        this(null);
    }

    /**
     * Stores the reference it is given, not a copy.
     */
    public WrappedLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

}
