/*
 * Android service that gives the sync framework the binder of a single SyncAdapter, which every
 * instance of the service shares.
 */
package com.renlezo.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SyncService extends Service {
	private static final Object sSyncAdapterLock = new Object();
	private static SyncAdapter sSyncAdapter = null;
    private final String TAG = "[TUO]" + getClass().getSimpleName();

	
	@Override
	public void onCreate() {
        Log.v(TAG, ".onCreate()");
		// The lock stops two onCreate calls from building two adapters, and because the adapter is
		// static it outlives any one service instance.
		synchronized (sSyncAdapterLock) {
			if (sSyncAdapter == null) {
				sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
        Log.v(TAG, String.format(".onBind(Intent <%s>)", intent.toString()));
		return sSyncAdapter.getSyncAdapterBinder();
	}
	

}
