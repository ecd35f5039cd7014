/*
 * Gson writes each field under the name in its SerializedName annotation, so renaming a Java field
 * leaves the JSON unchanged, while editing an annotation changes what is sent. The class has no
 * getters; its values leave only through serialization and toString.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

/**
 * Marking code of a position for FFD 1.2: code type, the code, planned status and processing mode.
 */
class ImcParams {
	@SerializedName("imcType")
	private final int imcType;
	@SerializedName("imc")
	private final String imc;
	@SerializedName("itemEstimatedStatus")
	private final int itemEstimatedStatus;
	@SerializedName("imcModeProcessing")
	private final int imcModeProcessing;

	public ImcParams(final int imcType, final String imc, final int itemEstimatedStatus, final int imcModeProcessing) {
		this.imcType = imcType;
		this.imc = imc;
		this.itemEstimatedStatus = itemEstimatedStatus;
		this.imcModeProcessing = imcModeProcessing;
	}

	@Override
	public String toString() {
		return "ImcParams{" +
				"imcType=" + imcType +
				", imc='" + imc + '\'' +
				", itemEstimatedStatus=" + itemEstimatedStatus +
				", imcModeProcessing=" + imcModeProcessing +
				'}';
	}
}
