/*
 * Fetches one page of moments as a Moment.PageOf. It converts both optional dates to server
 * strings and wraps the auth token once in the constructor rather than on each load.
 */
package com.renlezo.network.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.Formats;
import com.renlezo.model.Moment;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

import java.util.Date;

public class MomentPageRequest extends RetrofitSpiceRequest<Moment.PageOf, RenleZoInterface> {

    private String mWrappedAuthToken;
    private String mUpdatedAfterString = null;
    private String mBeforeDatetimeString = null;
    private Integer mPerPage = null;
    private Integer mPage = null;

    /**
     * The arguments run perPage then page, but loadDataFromNetwork passes them to getPagedMoments
     * as page then per_page. Both are unboxed to int at that call, so neither may be null.
     */
    public MomentPageRequest(String authToken, Integer perPage, Integer page, Date beforeDatetime, Date updatedAfter) {
        super(Moment.PageOf.class, RenleZoInterface.class);

        mWrappedAuthToken = RenleZoSpiceService.wrapAuthToken(authToken);
        mPerPage= perPage;
        mPage = page;

        if(beforeDatetime != null) {
            mBeforeDatetimeString = Formats.serverDateFormat.format(beforeDatetime);
        }

        if(updatedAfter != null) {
            mUpdatedAfterString = Formats.serverDateFormat.format(updatedAfter);
        }
    }

    @Override
    public Moment.PageOf loadDataFromNetwork() {
        RenleZoInterface tuo = getService();
        return tuo.getPagedMoments(mWrappedAuthToken, mPage, mPerPage, mUpdatedAfterString, mBeforeDatetimeString);
    }
}
