/*
 * Updates an existing friendship by a PUT to the friend's handle and returns the server's
 * Friendship. The handle and the body both come from one WrappedFriendForUpload.
 */
package com.renlezo.network.requests;

import android.util.Log;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.model.Friendship;
import com.renlezo.model.WrappedFriendForUpload;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

public class EditFriendRequest extends RetrofitSpiceRequest<Friendship, RenleZoInterface> {
    private final String TAG = "[TUO]" + EditFriendRequest.class.getSimpleName();

    private String authToken;
    private String handle;
    private WrappedFriendForUpload wrappedFriendForUpload;


    /**
     * The handle is read once, here, so the wrapper's friend must be set before construction. The
     * token is masked as *** in the verbose log.
     */
    public EditFriendRequest(String authToken, WrappedFriendForUpload wrappedFriendForUpload) {
        super(Friendship.class, RenleZoInterface.class);
        Log.v(TAG, String.format("PostFriendshipRequest(%s, %s)[Constructor]", "***", wrappedFriendForUpload));
        this.authToken = authToken;
        this.wrappedFriendForUpload = wrappedFriendForUpload;
        this.handle = wrappedFriendForUpload.getFriend().getHandle();
    }

    @Override
    public Friendship loadDataFromNetwork() throws Exception {
        Log.v(TAG, "loadDataFromNetwork()");
        String wrappedAuthToken = RenleZoSpiceService.wrapAuthToken(authToken);

        RenleZoInterface tuo = getService();
        // handle fills the {handle} path segment, and the whole wrapper goes as the body.
        return tuo.updateFriend(wrappedAuthToken, handle, wrappedFriendForUpload);
    }

}
