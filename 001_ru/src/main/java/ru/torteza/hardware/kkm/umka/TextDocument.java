/*
 * Text print document for Gson: a print flag stored as 1 or 0, a session id, the lines and an
 * optional bbcode markup string.
 */
package ru.torteza.hardware.kkm.umka;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.codec.binary.Base64;

class TextDocument {
	@SerializedName("print")
	private final int print;
	@SerializedName("sessionId")
	private final String sessionId;
	@SerializedName("data")
	private final TextData data;
	@SerializedName("bbcode")
	private final String bbcode;

	TextDocument(boolean print, String sessionId, TextData data, String bbcode) {
		this.print = print ? 1 : 0;
		this.sessionId = sessionId;
		this.data = data;
		// Stores the Base64 of the bytes in the platform default charset. A null input stays null,
		// and Gson then leaves out the key by default.
		this.bbcode = bbcode == null ? null : new Base64().encodeAsString(bbcode.getBytes());
	}


	@Override
	public String toString() {
		return "TextDocument{" +
				"print=" + print +
				", sessionId='" + sessionId + '\'' +
				", data=" + data +
				", bbcode='" + bbcode + '\'' +
				'}';
	}
}
