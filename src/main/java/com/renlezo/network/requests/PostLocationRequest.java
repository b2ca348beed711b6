/*
 * Posts one Location to the server as a RoboSpice request and returns the Location the server
 * answers with. The location is wrapped when the request is built, and the token is wrapped only
 * when the request runs.
 */
package com.renlezo.network.requests;

import android.util.Log;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.model.Location;
import com.renlezo.model.WrappedLocation;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

public class PostLocationRequest extends RetrofitSpiceRequest<Location, RenleZoInterface> {

    private String mAuthToken;
    private WrappedLocation mWrappedLocation;
    private final String TAG = "[TUO]" + PostLocationRequest.class.getSimpleName();

    public PostLocationRequest(String authToken, Location location) {
        super(Location.class, RenleZoInterface.class);
        Log.v(TAG, String.format("PostLocationRequest(<token>, %s)[Constructor]", location));
        mAuthToken = authToken;
        // The location is wrapped here rather than at send time, so loadDataFromNetwork only has
        // to wrap the token.
        mWrappedLocation = new WrappedLocation(location);
    }

    @Override
    public Location loadDataFromNetwork() throws Exception {
        Log.v(TAG, "loadDataFromNetwork()");
        String wrappedAuthToken = RenleZoSpiceService.wrapAuthToken(mAuthToken);
        RenleZoInterface tuo = getService();
        return tuo.postLocation(wrappedAuthToken, mWrappedLocation);
    }
}
