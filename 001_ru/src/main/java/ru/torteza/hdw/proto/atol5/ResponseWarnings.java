package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

/**
 * Warnings a fiscal reply may carry; they are only logged.
 */
class ResponseWarnings {
	@SerializedName("notPrinted")
	private boolean notPrinted;

	@Override
	public String toString() {
		return "ResponseWarnings{" +
				"notPrinted=" + notPrinted +
				'}';
	}
}
