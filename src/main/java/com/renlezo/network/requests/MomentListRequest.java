/*
 * Fetches moments as a single Moment.List rather than a page, with an optional updated_at filter
 * formatted by Formats.serverDateFormat.
 */
package com.renlezo.network.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.Formats;
import com.renlezo.model.Moment;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

import java.util.Date;

public class MomentListRequest extends RetrofitSpiceRequest<Moment.List, RenleZoInterface> {

    private String mAuthToken;
    private String mAfterString;

    public MomentListRequest(String authToken) {
        super(Moment.List.class, RenleZoInterface.class);
        mAuthToken = authToken;
    }

    /**
     * Formats after with no null check. To fetch without a filter, use the one-argument
     * constructor, whose null mAfterString drops updated_at.
     */
    public MomentListRequest(String authToken, Date after) {
        super(Moment.List.class, RenleZoInterface.class);
        mAuthToken = authToken;
        mAfterString = Formats.serverDateFormat.format(after);
    }

    @Override
    public Moment.List loadDataFromNetwork() {
        RenleZoInterface tuo = getService();
        return tuo.getMoments(RenleZoSpiceService.wrapAuthToken(mAuthToken), mAfterString);
    }
}
