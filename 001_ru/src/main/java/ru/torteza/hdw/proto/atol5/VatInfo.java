package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

/**
 * Tax of a position; without a sum the device calculates it.
 */
class VatInfo {
	@SerializedName("type")
	private final String type;
	@SerializedName("sum")
	private final Double sum;

	public VatInfo(final String type, final Long sum) {
		this.type = type;
		// The sum comes in hundredths, like the payments.
		this.sum = sum == null ? null : sum / 100D;
	}
}
