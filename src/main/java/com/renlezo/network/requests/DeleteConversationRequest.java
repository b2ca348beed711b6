/*
 * Deletes one conversation by id on a RoboSpice worker, sending the wrapped auth token. A failed
 * call throws out of loadDataFromNetwork, and RoboSpice reports it as a request failure.
 */
package com.renlezo.network.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

public class DeleteConversationRequest extends RetrofitSpiceRequest<Void, RenleZoInterface> {

    private String mAuthToken;
    private Long id;

    public DeleteConversationRequest(String authToken, Long id) {
        super(Void.class, RenleZoInterface.class);
        this.mAuthToken = authToken;
        this.id = id;
    }

    @Override
    public Void loadDataFromNetwork() {
        String wrappedAuthToken = RenleZoSpiceService.wrapAuthToken(mAuthToken);
        RenleZoInterface tuo = getService();
        tuo.deleteConversation(wrappedAuthToken, id);
        // Void has no instance, so null is the only value to return once the call has finished
        // without throwing.
        return null;
    }
}
