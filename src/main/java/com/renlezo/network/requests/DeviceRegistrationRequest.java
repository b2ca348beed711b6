/*
 * Registers a device token with the server. The constructor wraps the token in a
 * WrappedDeviceForUpload, and loadDataFromNetwork posts it with the wrapped auth token.
 */
package com.renlezo.network.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.model.WrappedDeviceForUpload;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

public class DeviceRegistrationRequest extends RetrofitSpiceRequest<Void, RenleZoInterface> {

    private String mAuthToken;

    private WrappedDeviceForUpload mDevice;

    /**
     * authToken is the session token for the header, while token is the device token placed in the
     * upload body.
     */
    public DeviceRegistrationRequest(String authToken, String token) {
        super(Void.class, RenleZoInterface.class);
        mAuthToken = authToken;
        mDevice = new WrappedDeviceForUpload(token);
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        String wrappedAuthToken = RenleZoSpiceService.wrapAuthToken(mAuthToken);

        RenleZoInterface tuo = getService();
        tuo.registerDevice(wrappedAuthToken, mDevice);
        return null;
    }

}
