/*
 * Holds a mark with its type, keeping the mark Base64-encoded for the JSON body.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

class MarkPayload {
	@SerializedName("type")
	private final String type;
	@SerializedName("mark")
	private final String mark;
	
	public MarkPayload(final String type, final String mark) {
		this.type = type;
		// Encodes the mark's UTF-8 bytes, e.g. "AB" becomes "QUI="; a null mark throws here.
		this.mark = new String(Base64.getEncoder().encode(mark.getBytes(StandardCharsets.UTF_8)));
	}
}
