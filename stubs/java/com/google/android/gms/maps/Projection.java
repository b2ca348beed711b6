// Stand-in for Google Play services maps (com.google.android.gms.maps.Projection), for this
// project's build here: the real library is not served by any reachable registry.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * A snapshot of how the map lays the globe on the screen, taken from the camera when the map hands
 * it out. No renderer stands behind it, so the rule is a plain linear one: at zoom z the view is
 * 360 / 2^z degrees of longitude wide and half that many degrees of latitude high, centred on the
 * camera target, and those spans are spread evenly over the view's width and height in pixels.
 */
public final class Projection {

    private final LatLng target;
    private final double longitudeSpan;
    private final double latitudeSpan;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.target = camera.target;
        this.longitudeSpan = 360.0 / Math.pow(2.0, camera.zoom);
        this.latitudeSpan = longitudeSpan / 2.0;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double south = Math.max(-90.0, target.latitude - latitudeSpan / 2.0);
        double north = Math.min(90.0, target.latitude + latitudeSpan / 2.0);
        LatLng southwest = new LatLng(south, target.longitude - longitudeSpan / 2.0);
        LatLng northeast = new LatLng(north, target.longitude + longitudeSpan / 2.0);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    public Point toScreenLocation(LatLng location) {
        // The shorter way round the globe, so points just across the 180th meridian stay near.
        double dLongitude = location.longitude - target.longitude;
        dLongitude = ((dLongitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double dLatitude = location.latitude - target.latitude;
        int x = (int) Math.round(width / 2.0 + dLongitude * width / longitudeSpan);
        int y = (int) Math.round(height / 2.0 - dLatitude * height / latitudeSpan);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = target.longitude + (point.x - width / 2.0) * longitudeSpan / width;
        double latitude = target.latitude - (point.y - height / 2.0) * latitudeSpan / height;
        return new LatLng(latitude, longitude);
    }
}
