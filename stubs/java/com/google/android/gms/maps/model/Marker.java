// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker), for this
// project's build here: the real library is not served by any reachable registry.
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap. It keeps what it was made of; removing it and its info window go
 * through the map that owns it.
 */
public final class Marker {

    /** How a marker reaches the map that owns it (the real one holds an internal delegate). */
    public interface Host {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final String id;
    private final Host host;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public Marker(String id, MarkerOptions options, Host host) {
        this.id = id;
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** Not in the real API: the icon the marker was given, for tests. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        host.removeMarker(this);
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    @Override
    public String toString() {
        return "Marker{id=" + id + ", position=" + position + ", title=" + title + "}";
    }
}
