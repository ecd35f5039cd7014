/*
 * Immutable pair of strings that Gson maps to the JSON keys "tag" and "value". It has no getters,
 * so only Gson and toString read the fields.
 */
package ru.torteza.hardware.kkm.umka;

import com.google.gson.annotations.SerializedName;

public class Barcode {
	@SerializedName("tag")
	private final String tag;
	@SerializedName("value")
	private final String value;

	public Barcode(String tag, String value) {
		this.tag = tag;
		this.value = value;
	}

	@Override
	public String toString() {
		return "Barcode{" +
				"tag='" + tag + '\'' +
				", value='" + value + '\'' +
				'}';
	}
}
