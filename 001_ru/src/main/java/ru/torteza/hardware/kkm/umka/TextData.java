/*
 * Holds print lines under the key "lines". The list is kept by reference, and its elements may be
 * of any type.
 */
package ru.torteza.hardware.kkm.umka;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class TextData {

	@SerializedName("lines")
	private final List<Object> lines;

	TextData(List<Object> lines) {
		this.lines = lines;
	}

	@Override
	public String toString() {
		return "TextData{" +
				"lines=" + lines +
				'}';
	}
}
