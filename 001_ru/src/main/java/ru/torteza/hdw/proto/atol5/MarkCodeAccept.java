/*
 * Gson target for the reply that accepts a checked marking code. The nested ItemInfoCheckResult
 * holds three flags of the item check. Neither class has getters, so the flags are read only
 * through toString.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to accepting a checked marking code.
 */
class MarkCodeAccept {
	@SerializedName("itemInfoCheckResult")
	private ItemInfoCheckResult itemInfoCheckResult;

	@Override
	public String toString() {
		return "MarkCodeAccept{" +
				"itemInfoCheckResult=" + itemInfoCheckResult +
				'}';
	}

	/**
	 * Any flag missing from the JSON keeps Java's default of false.
	 */
	static class ItemInfoCheckResult {
		@SerializedName("imcCheckFlag")
		private boolean imcCheckFlag;
		@SerializedName("imcCheckResult")
		private boolean imcCheckResult;
		@SerializedName("imcStatusInfo")
		private boolean imcStatusInfo;

		@Override
		public String toString() {
			return "ItemInfoCheckResult{" +
					"imcCheckFlag=" + imcCheckFlag +
					", imcCheckResult=" + imcCheckResult +
					", imcStatusInfo=" + imcStatusInfo +
					'}';
		}
	}
}
