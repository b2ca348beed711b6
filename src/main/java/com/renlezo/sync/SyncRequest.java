/*
 * Runs a Warehouse sync, called without a token, as a RoboSpice request and reports success as a
 * SyncResult.
 */
package com.renlezo.sync;

import com.octo.android.robospice.request.SpiceRequest;
import com.renlezo.warehouse.Warehouse;

public class SyncRequest extends SpiceRequest<SyncRequest.SyncResult> {

	public SyncRequest() {
		super(SyncResult.class);
	}
	
	@Override
	public SyncResult loadDataFromNetwork() throws Exception {
		
		Warehouse.getInstance().sync();
		// Only true is ever returned here, because any exception from sync escapes the method
		// instead.
		return new SyncResult(true);
	}

	public static class SyncResult {
		public Boolean result;
		
		public SyncResult(Boolean result) {
			this.result = result;
		}
	}
}
