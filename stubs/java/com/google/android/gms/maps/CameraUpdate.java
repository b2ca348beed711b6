// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate), for this
// project's build here: the real library is not served by any reachable registry.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move: it turns the camera position the map has into the one it gets.
 */
public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition current);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition applyTo(CameraPosition current) {
        return move.apply(current);
    }
}
