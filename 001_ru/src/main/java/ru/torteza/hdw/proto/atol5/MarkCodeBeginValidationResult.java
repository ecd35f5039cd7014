package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the start of a marking code check: the result of the local check by the storage.
 */
class MarkCodeBeginValidationResult {
	@SerializedName("driverCheck")
	private DriverCheck driverCheck;

	@Override
	public String toString() {
		return "MarkCodeBeginValidationResult{" +
				"driverCheck=" + driverCheck +
				'}';
	}

	static class DriverCheck {
		@SerializedName("imcCheckFlag")
		private boolean imcCheckFlag;
		@SerializedName("imcCheckResult")
		private boolean imcCheckResult;

		@Override
		public String toString() {
			return "DriverCheck{" +
					"imcCheckFlag=" + imcCheckFlag +
					", imcCheckResult=" + imcCheckResult +
					'}';
		}
	}
}
