/*
 * Creates a conversation on the server and returns it as a Conversation. The body is either a
 * caller-built WrappedConversationForUpload or one built from a single handle.
 */
package com.renlezo.network.requests;

import android.util.Log;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.model.Conversation;
import com.renlezo.model.WrappedConversationForUpload;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

public class PostConversationRequest extends RetrofitSpiceRequest<Conversation, RenleZoInterface> {
    private final String TAG = "[TUO]" + PostConversationRequest.class.getSimpleName();

    private String mAuthToken;
    private WrappedConversationForUpload mWrappedConversationForUpload;

    /**
     * Takes a prepared wrapper as it is; the wrapper's toString() is what appears in the verbose
     * log.
     */
    public PostConversationRequest(String authToken, WrappedConversationForUpload wrappedConversationForUpload) {
        super(Conversation.class, RenleZoInterface.class);
        Log.v(TAG, String.format("PostConversationRequest(%s, %s)[Constructor]", "***", wrappedConversationForUpload));
        mAuthToken = authToken;
        mWrappedConversationForUpload = wrappedConversationForUpload;
    }

    /**
     * Wraps toHandle alone in a new WrappedConversationForUpload, for callers that have only that
     * handle.
     */
    public PostConversationRequest(String authToken, String toHandle) {
        super(Conversation.class, RenleZoInterface.class);
        Log.v(TAG, String.format("PostConversationRequest(%s, %s)[Constructor]", "***", toHandle));
        mAuthToken = authToken;
        mWrappedConversationForUpload = new WrappedConversationForUpload(toHandle);
    }

    @Override
    public Conversation loadDataFromNetwork() throws Exception {
        Log.v(TAG, "loadDataFromNetwork()");
        // Both constructors end with the same two fields set, so this load path does not depend on
        // which one was used.
        String wrappedAuthToken = RenleZoSpiceService.wrapAuthToken(mAuthToken);

        RenleZoInterface tuo = getService();
        return tuo.postConversation(wrappedAuthToken, mWrappedConversationForUpload);
    }

}
