/*
 * Message part of a Document2 that holds the "resultDescription" text Gson reads. It stays null
 * when the key is absent.
 */
package ru.torteza.hardware.kkm.umka;

import com.google.gson.annotations.SerializedName;

class Message {
	@SerializedName("resultDescription")
	private String resultDescription;

	public String getResultDescription() {
		return resultDescription;
	}

	@Override
	public String toString() {
		return "Message{" +
				"resultDescription='" + resultDescription + '\'' +
				'}';
	}
}
