/*
 * Changes an existing moment on the server as a RoboSpice request. The constructor keeps the
 * token, the moment's id and the new payload, and loadDataFromNetwork wraps the token and sends
 * all three through updateMoment, returning the Moment the server sends back.
 */
package com.renlezo.network.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.model.Moment;
import com.renlezo.model.WrappedMomentForUpload;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

public class UpdateMomentRequest extends RetrofitSpiceRequest<Moment, RenleZoInterface> {

    private String mAuthToken;
    /**
     * Id of the moment to be changed.
     */
    private Long id;
    private WrappedMomentForUpload wrappedMomentForUpload;

    public UpdateMomentRequest(String authToken, Long id, WrappedMomentForUpload wrappedMomentForUpload) {
        super(Moment.class, RenleZoInterface.class);
        mAuthToken = authToken;
        this.id = id;
        this.wrappedMomentForUpload = wrappedMomentForUpload;
    }

    @Override
    public Moment loadDataFromNetwork() {
        String wrappedAuthToken = RenleZoSpiceService.wrapAuthToken(mAuthToken);
        RenleZoInterface tuo = getService();
        return tuo.updateMoment(wrappedAuthToken, id, wrappedMomentForUpload);
    }
}
