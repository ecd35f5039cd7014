/*
 * Request body for Gson that wraps one TextDocument under the JSON key "document".
 */
package ru.torteza.hardware.kkm.umka;

import com.google.gson.annotations.SerializedName;

class PrintTextRequest {
	@SerializedName("document")
	private final TextDocument document;

	PrintTextRequest(TextDocument doc) {
		this.document = doc;
	}

	@Override
	public String toString() {
		return "PrintTextRequest{" +
				"document=" + document +
				'}';
	}
}
