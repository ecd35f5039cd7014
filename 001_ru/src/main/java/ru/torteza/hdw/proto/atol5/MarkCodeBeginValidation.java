package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

/**
 * Starts the check of one marking code.
 */
class MarkCodeBeginValidation extends RequestBase2 {
	@SerializedName("params")
	private final ImcParams params;

	public MarkCodeBeginValidation(final ImcParams params) {
		super("beginMarkingCodeValidation", true);
		this.params = params;
	}
}
