/*
 * Fetches the friend list filtered by status and an optional updated_at date. The three shorter
 * constructors delegate to the full one, passing null for what they leave out.
 */
package com.renlezo.network.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.Formats;
import com.renlezo.model.Friend;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

import java.util.Date;

public class FriendListRequest extends RetrofitSpiceRequest<Friend.List, RenleZoInterface> {

    private String mAuthToken;
    private String mStatus;
    private String mAfterString;

    public FriendListRequest(String authToken, String status, Date after) {
        super(Friend.List.class, RenleZoInterface.class);
        mAuthToken = authToken;
        // A null status becomes "1", so a status filter is always sent. A null after leaves
        // mAfterString null, which drops updated_at from the query.
        mStatus = (status == null? "1" : status);
        mAfterString = (after == null ? null : Formats.serverDateFormat.format(after));
    }

    public FriendListRequest(String authToken) {
        this(authToken, null, null);
    }

    public FriendListRequest(String authToken, String status) {
        this(authToken, status, null);
    }

    public FriendListRequest(String authToken, Date after) {
        this(authToken, null, after);
    }

    @Override
    public Friend.List loadDataFromNetwork() throws Exception {
        RenleZoInterface tuo = getService();
        return tuo.getFriends(RenleZoSpiceService.wrapAuthToken(mAuthToken), mStatus, mAfterString);
    }

}
