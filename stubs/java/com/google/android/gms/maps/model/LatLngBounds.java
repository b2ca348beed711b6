// Stand-in for Google Play services maps (com.google.android.gms.maps.model.LatLngBounds), for
// this project's build here: the real library is not served by any reachable registry.
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude box. A box whose southwest longitude is greater than its northeast one
 * crosses the 180th meridian.
 */
public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        boolean latitudeInside = southwest.latitude <= point.latitude
                && point.latitude <= northeast.latitude;
        boolean longitudeInside;
        if (southwest.longitude <= northeast.longitude) {
            longitudeInside = southwest.longitude <= point.longitude
                    && point.longitude <= northeast.longitude;
        } else {
            longitudeInside = southwest.longitude <= point.longitude
                    || point.longitude <= northeast.longitude;
        }
        return latitudeInside && longitudeInside;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
