/*
 * Fetches locations as a Location.List with the auth header, optionally limited by an updated_at
 * date formatted with Formats.serverDateFormat.
 */
package com.renlezo.network.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.Formats;
import com.renlezo.model.Location;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

import java.util.Date;

public class LocationListRequest extends RetrofitSpiceRequest<Location.List, RenleZoInterface> {

    private String mAuthToken;
    private String mAfterString;

    public LocationListRequest(String authToken) {
        super(Location.List.class, RenleZoInterface.class);
        mAuthToken = authToken;
    }
    /**
     * after must be non-null here, because it is formatted directly. The one-argument constructor
     * leaves mAfterString null, so Retrofit leaves out updated_at.
     */
    public LocationListRequest(String authToken, Date after) {
        super(Location.List.class, RenleZoInterface.class);
        mAuthToken = authToken;
        mAfterString = Formats.serverDateFormat.format(after);
    }

    @Override
    public Location.List loadDataFromNetwork() {

        RenleZoInterface tuo = getService();
        return tuo.getLocations(RenleZoSpiceService.wrapAuthToken(mAuthToken), mAfterString);
    }
}
