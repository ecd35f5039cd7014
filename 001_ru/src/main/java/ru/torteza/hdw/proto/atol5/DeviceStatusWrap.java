/*
 * Matches the outer JSON object whose deviceStatus key holds a ResponseStatus; getDeviceStatus
 * returns null when the key is absent.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

class DeviceStatusWrap  {
	@SerializedName("deviceStatus")
	private ResponseStatus deviceStatus;
	
	public ResponseStatus getDeviceStatus() {
		return deviceStatus;
	}
	
	@Override
	public String toString() {
		return "ResponseStatusWrap{" +
				"deviceStatus=" + deviceStatus +
				'}';
	}
}
