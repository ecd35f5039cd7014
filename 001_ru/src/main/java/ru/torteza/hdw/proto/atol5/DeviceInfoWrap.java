/*
 * Matches the outer JSON object whose deviceInfo key holds a DeviceInfo2; getDeviceInfo returns
 * null when that key is absent.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

class DeviceInfoWrap  {
	@SerializedName("deviceInfo")
	private DeviceInfo2 deviceInfo;
	
	public DeviceInfo2 getDeviceInfo() {
		return deviceInfo;
	}
	
	@Override
	public String toString() {
		return "ResponseInfoWrap{" +
				"deviceInfo=" + deviceInfo +
				'}';
	}
}
