/*
 * Deletes one moment by id through RenleZoInterface.deleteMoment, building the Authorization value
 * from the raw token only when the request runs.
 */
package com.renlezo.network.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

public class DeleteMomentRequest extends RetrofitSpiceRequest<Void, RenleZoInterface> {

    private String mAuthToken;
    private Long id;

    public DeleteMomentRequest(String authToken, Long id) {
        super(Void.class, RenleZoInterface.class);
        this.mAuthToken = authToken;
        this.id = id;
    }

    @Override
    public Void loadDataFromNetwork() {
        String wrappedAuthToken = RenleZoSpiceService.wrapAuthToken(mAuthToken);
        RenleZoInterface tuo = getService();
        tuo.deleteMoment(wrappedAuthToken, id);
        // The server call gives back nothing, so the request completes with null.
        return null;
    }
}
