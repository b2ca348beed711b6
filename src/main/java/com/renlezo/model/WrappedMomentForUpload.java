/*
 * Nests a moment payload under one moment field for upload; the no-argument constructor leaves it
 * null until setMoment is called.
 */
package com.renlezo.model;

public class WrappedMomentForUpload {

	private MomentForUpload moment;
	
	public WrappedMomentForUpload(MomentForUpload moment) {
		this.moment = moment;
	}
	
	public WrappedMomentForUpload() {
		this(null);
	}

	public MomentForUpload getMoment() {
		return moment;
	}

	public void setMoment(MomentForUpload moment) {
		this.moment = moment;
	}
	
}
