/*
 * Gson target for one poll of a marking code check. isReady is the only accessor; sentImcRequest
 * shows only in toString. A missing ready field reads as false.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

/**
 * Progress of a marking code check; polled until ready.
 */
class MarkCodeValidationStatus {
	@SerializedName("ready")
	private boolean ready;
	@SerializedName("sentImcRequest")
	private boolean sentImcRequest;

	public boolean isReady() {
		return ready;
	}

	@Override
	public String toString() {
		return "MarkCodeValidationStatus{" +
				"ready=" + ready +
				", sentImcRequest=" + sentImcRequest +
				'}';
	}
}
