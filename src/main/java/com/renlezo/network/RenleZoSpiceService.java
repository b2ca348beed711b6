package com.renlezo.network;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.renlezo.App;

/**
 * Spice service that registers RenleZoInterface and serves it with Gson.
 */
public class RenleZoSpiceService extends RetrofitGsonSpiceService {

    private static final int THREAD_COUNT = 4;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must follow super.onCreate(); requests typed on RenleZoInterface only get a service once
        // it is registered here.
        addRetrofitInterface(RenleZoInterface.class);
    }

    @Override
    protected String getServerUrl() {
        return App.gC(App.C.ROOT_API_URL);
    }

    @Override
    public int getThreadCount() {
        // The base value is discarded; at most four requests run at once.
        super.getThreadCount();
        return THREAD_COUNT;
    }

    @Override
    public int getThreadPriority() {
        super.getThreadPriority();
        return Thread.MAX_PRIORITY;
    }

    /**
     * Builds the Authorization header value: "abc" gives "Token token=abc", and null gives "Token
     * token=null".
     */
    public static String wrapAuthToken(String authToken) {
        return String.format("Token token=%s", authToken);
    }

}
