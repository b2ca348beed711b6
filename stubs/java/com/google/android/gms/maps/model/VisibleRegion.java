// Stand-in for Google Play services maps (com.google.android.gms.maps.model.VisibleRegion), for
// this project's build here: the real library is not served by any reachable registry.
package com.google.android.gms.maps.model;

/**
 * The part of the globe the camera shows. With no tilt or bearing it is the box itself.
 */
public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
