/*
 * Stores the request type, written as the JSON key type, next to a local logging flag.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

class RequestBase2 implements Request2 {
	@SerializedName("type")
	private final String type;
	/**
	 * transient keeps the flag out of Gson's output, so it only guides local handling.
	 */
	private final transient boolean logRequest;
	
	/**
	 * Defaults logging to off.
	 */
	public RequestBase2(final String type) {
		this(type, false);
	}
	
	public RequestBase2(final String type, final boolean logRequest) {
		this.type = type;
		this.logRequest = logRequest;
	}
	
	@Override
	public String getType() {
		return type;
	}
	
	@Override
	public boolean isLogRequest() {
		return logRequest;
	}
	
	@Override
	public String toString() {
		return "RequestBase{" +
				"type='" + type + '\'' +
				", logRequest=" + logRequest +
				'}';
	}
}
