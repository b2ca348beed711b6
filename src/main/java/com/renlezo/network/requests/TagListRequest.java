/*
 * Fetches the tag list as a RoboSpice request. It can optionally take a date, which is formatted
 * to the server's date string when the request is built and passed to getTags as its second
 * argument.
 */
package com.renlezo.network.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.Formats;
import com.renlezo.model.Tag;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

import java.util.Date;

public class TagListRequest extends RetrofitSpiceRequest<Tag.List, RenleZoInterface> {

    private String mAuthToken;
    private String mAfterString;

	public TagListRequest(String authToken) {
		super(Tag.List.class, RenleZoInterface.class);
		mAuthToken = authToken;
        // With no date, a null value is passed to getTags in that argument.
        mAfterString = null;
	}

    public TagListRequest(String authToken, Date after) {
        super(Tag.List.class, RenleZoInterface.class);
        mAuthToken = authToken;
        mAfterString = Formats.serverDateFormat.format(after);
    }

	@Override
	public Tag.List loadDataFromNetwork() throws Exception {
		RenleZoInterface tuo = getService();
		return tuo.getTags(RenleZoSpiceService.wrapAuthToken(mAuthToken), mAfterString);
	}
}
