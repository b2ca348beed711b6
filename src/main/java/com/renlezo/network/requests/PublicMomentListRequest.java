/*
 * Fetches the public moments inside a map rectangle as a RoboSpice request. Either constructor
 * reduces the rectangle to four edge values. loadDataFromNetwork then pairs those values into a
 * north-east and a south-west corner string and passes both, with the wrapped token, to the
 * Retrofit interface.
 */
package com.renlezo.network.requests;

import com.google.android.gms.maps.model.LatLngBounds;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.Formats;
import com.renlezo.model.Moment;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

public class PublicMomentListRequest extends RetrofitSpiceRequest<Moment.List, RenleZoInterface> {

    private String mAuthToken;
    /**
     * Edges are in degrees: north and south are latitudes, and east and west are longitudes.
     */
    private Double mNorthBoundary;
    private Double mEastBoundary;
    private Double mSouthBoundary;
    private Double mWestBoundary;

    public PublicMomentListRequest(String authToken, Double northBoundary, Double eastBoundary,
                                   Double southBoundary, Double westBoundary) {
        super(Moment.List.class, RenleZoInterface.class);
        mAuthToken = authToken;
        mNorthBoundary = northBoundary;
        mEastBoundary = eastBoundary;
        mSouthBoundary = southBoundary;
        mWestBoundary = westBoundary;
    }

    public PublicMomentListRequest(String authToken, LatLngBounds curBoundary) {
        super(Moment.List.class, RenleZoInterface.class);
        mAuthToken = authToken;
        // LatLngBounds holds only two corners, so north and east come from its northeast point and
        // south and west from its southwest point; for bounds from (10, 20) to (12, 25), north is
        // 12, east is 25, south is 10 and west is 20.
        mNorthBoundary = curBoundary.northeast.latitude;
        mEastBoundary = curBoundary.northeast.longitude;
        mSouthBoundary = curBoundary.southwest.latitude;
        mWestBoundary = curBoundary.southwest.longitude;
    }

    @Override
    public Moment.List loadDataFromNetwork() {
        RenleZoInterface tuo = getService();
        String wrappedAuthToken = RenleZoSpiceService.wrapAuthToken(mAuthToken);
        String northEastLatLong = Formats.getBoundaryCorner(mNorthBoundary, mEastBoundary);
        String southWestLatLong = Formats.getBoundaryCorner(mSouthBoundary, mWestBoundary);
        return tuo.getPublicMoments(wrappedAuthToken, northEastLatLong, southWestLatLong);
    }

}
