/*
 * Runs the app's background sync when the Android sync framework calls onPerformSync. That method
 * fetches an auth token for the account, waiting until it is ready, and passes it to the Warehouse
 * singleton's sync.
 */
package com.renlezo.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.renlezo.R;
import com.renlezo.warehouse.Warehouse;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

	/**
	 * Taken from the context once, then used on each sync to fetch the token.
	 */
	private final AccountManager mAccountManager;
    private final String TAG = "[TUO]" + getClass().getSimpleName();

	public SyncAdapter(Context context, boolean autoInitialize,
            boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        Log.v(TAG, String.format("SyncAdapter(%s, %b, %b)", context.toString(), autoInitialize, allowParallelSyncs));
        mAccountManager = AccountManager.get(context);
	}
    /**
     * This form turns parallel syncs off.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        this(context, autoInitialize, false);
    }

    @Override
	public void onPerformSync(Account account,
			Bundle extras, String authority,
			ContentProviderClient provider,
			SyncResult syncResult) {
        Log.v(TAG, String.format("onPerformSync($account, $extras, %s, $ContentProviderClient, $SyncResult)", authority));
        try {
            // Blocking is allowed because onPerformSync runs on a background thread. Passing true
            // makes the account manager post a notification if the user must sign in again.
            String authToken = mAccountManager.blockingGetAuthToken(account,
                    getContext().getString(R.string.global_auth_token_type), true);
            Warehouse.getInstance().sync(authToken);
        } catch (Exception e) {
            e.printStackTrace();
            // Tells the framework that the sync failed, so that it tries again later.
            syncResult.stats.numIoExceptions++;
        }
	}
	
	
}
