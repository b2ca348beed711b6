/*
 * Fetches permission groups as a PermissionGroup.List with the wrapped auth token and an optional
 * updated_at filter.
 */
package com.renlezo.network.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.Formats;
import com.renlezo.model.PermissionGroup;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

import java.util.Date;

public class PermissionGroupListRequest extends RetrofitSpiceRequest<PermissionGroup.List, RenleZoInterface> {

    private String mAuthToken;
    private String mAfterString;

    public PermissionGroupListRequest(String authToken) {
        super(PermissionGroup.List.class, RenleZoInterface.class);
        mAuthToken = authToken;
        // Null here makes Retrofit leave updated_at out of the query string.
        mAfterString = null;
    }

    public PermissionGroupListRequest(String authToken, Date after) {
        super(PermissionGroup.List.class, RenleZoInterface.class);
        mAuthToken = authToken;
        // Formatted directly, so after must be non-null; use the other constructor when no filter
        // is wanted.
        mAfterString = Formats.serverDateFormat.format(after);
    }

    @Override
    public PermissionGroup.List loadDataFromNetwork() throws Exception {
        RenleZoInterface tuo = getService();
        // A failed call throws out of this method, and RoboSpice hands the error to the request
        // listener.
        return tuo.getPermissionGroups(RenleZoSpiceService.wrapAuthToken(mAuthToken), mAfterString);
    }
}
