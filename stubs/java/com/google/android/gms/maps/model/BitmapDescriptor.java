// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor),
// for this project's build here: the real library is not served by any reachable registry.
package com.google.android.gms.maps.model;

/**
 * A marker image, known here by the drawable resource it was made from.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Not in the real API: the drawable resource this descriptor was made from, for tests. */
    public int getResourceId() {
        return resourceId;
    }
}
