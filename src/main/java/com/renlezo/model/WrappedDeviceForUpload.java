/*
 * Nests a device token under a device field, with its type fixed to ANDROID.
 */
package com.renlezo.model;

public class WrappedDeviceForUpload {

	Device device;

	public WrappedDeviceForUpload(String token) {
		this.device = new Device();
		this.device.token = token;
	}
	
	class Device {
		String token;
		String type = "ANDROID";
	}

}
