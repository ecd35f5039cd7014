/*
 * Outer envelope that pairs a protocol number and a version string with one Document2. The
 * constructor sets all three fields once, and getDocument returns the inner document.
 */
package ru.torteza.hardware.kkm.umka;

import com.google.gson.annotations.SerializedName;

class TransportDoc {
	@SerializedName("protocol")
	private final int protocol;
	@SerializedName("version")
	private final String version;
	@SerializedName("document")
	private final Document2 document;

	TransportDoc(int protocol, String version, Document2 document) {
		this.protocol = protocol;
		this.version = version;
		this.document = document;
	}

	Document2 getDocument() {
		return document;
	}

	@Override
	public String toString() {
		return "TransportDoc{" +
				"protocol=" + protocol +
				", version='" + version + '\'' +
				", document=" + document +
				'}';
	}
}
