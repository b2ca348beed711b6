/*
 * Uploads a new moment as a RoboSpice request. The constructor keeps the raw token and the
 * prepared payload, and loadDataFromNetwork wraps the token and posts the payload, returning the
 * Moment the server sends back.
 */
package com.renlezo.network.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.model.Moment;
import com.renlezo.model.WrappedMomentForUpload;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

public class PostMomentRequest extends RetrofitSpiceRequest<Moment, RenleZoInterface> {

	private String authToken;
	private WrappedMomentForUpload wrappedMomentForUpload;
	
	public PostMomentRequest(String authToken, WrappedMomentForUpload wrappedMomentForUpload) {
		super(Moment.class, RenleZoInterface.class);
		this.authToken = authToken;
		this.wrappedMomentForUpload = wrappedMomentForUpload;
	}
	
	@Override
	public Moment loadDataFromNetwork() throws Exception {
		// The token is stored raw and wrapped only here, just before the call.
		String wrappedAuthToken = RenleZoSpiceService.wrapAuthToken(authToken);
		RenleZoInterface tuo = getService();
		return tuo.postMoment(wrappedAuthToken, wrappedMomentForUpload);
	}
	
}
