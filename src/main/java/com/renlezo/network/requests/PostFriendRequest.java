/*
 * Wraps the upload of one friend record as a RoboSpice request. The constructor stores the auth
 * token and the payload, and loadDataFromNetwork, run later by the spice service, wraps the token
 * and posts the payload through the Retrofit interface, returning the Friendship the server sends
 * back.
 */
package com.renlezo.network.requests;

import android.util.Log;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.model.Friendship;
import com.renlezo.model.WrappedFriendForUpload;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

public class PostFriendRequest extends RetrofitSpiceRequest<Friendship, RenleZoInterface> {

	private final String TAG = "[TUO]" + PostFriendRequest.class.getSimpleName();
	private String authToken;
	private WrappedFriendForUpload wrappedFriendForUpload;
	
	public PostFriendRequest(String authToken, WrappedFriendForUpload wrappedFriendForUpload) {
		super(Friendship.class, RenleZoInterface.class);
        // The token is left out of the log, so only the payload's string form is written.
        Log.v(TAG, String.format("PostFriendshipRequest(<token>, %s)[Constructor]", wrappedFriendForUpload));
		this.authToken = authToken;
		this.wrappedFriendForUpload = wrappedFriendForUpload;
	}
	
	@Override
	public Friendship loadDataFromNetwork() throws Exception {
        Log.v(TAG, "loadDataFromNetwork()");
		String wrappedAuthToken = RenleZoSpiceService.wrapAuthToken(authToken);
		RenleZoInterface tuo = getService();
		return tuo.postFriend(wrappedAuthToken, wrappedFriendForUpload);
	}
	
}
