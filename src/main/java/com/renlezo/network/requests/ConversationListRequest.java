/*
 * Fetches conversations as a Conversation.List on a RoboSpice worker thread, optionally limited by
 * an updated_at date formatted with Formats.serverDateFormat.
 */
package com.renlezo.network.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.Formats;
import com.renlezo.model.Conversation;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

import java.util.Date;

public class ConversationListRequest extends RetrofitSpiceRequest<Conversation.List, RenleZoInterface> {

    private String mAuthToken;
    private String mAfterString;

    public ConversationListRequest(String authToken) {
        super(Conversation.List.class, RenleZoInterface.class);
        mAuthToken = authToken;
    }

    /**
     * after is formatted without a null check, so pass a non-null Date. The one-argument
     * constructor leaves mAfterString null, and the filter is then left out.
     */
    public ConversationListRequest(String authToken, Date after) {
        super(Conversation.List.class, RenleZoInterface.class);
        mAuthToken = authToken;
        mAfterString = Formats.serverDateFormat.format(after);
    }

    @Override
    public Conversation.List loadDataFromNetwork() {
        RenleZoInterface tuo = getService();
        return tuo.getConversations(RenleZoSpiceService.wrapAuthToken(mAuthToken), mAfterString);
    }
}
