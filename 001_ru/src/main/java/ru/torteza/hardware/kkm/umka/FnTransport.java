/*
 * Transport block nested in FnState, as Gson reads it: a reading flag, the first document date and
 * number, an offline document count and a state number. Only state is exposed, and KkmState wraps
 * it as a bit mask. equals and hashCode cover all five fields.
 */
package ru.torteza.hardware.kkm.umka;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;

class FnTransport  {
	@SerializedName("docIsReading")
	private boolean docIsReading;
	@SerializedName("firstDocDt")
	private Date firstDocDt;
	@SerializedName("firstDocNumber")
	private int firstDocNumber;
	@SerializedName("offlineDocsCount")
	private int offlineDocsCount;
	@SerializedName("state")
	private int state;

	/**
	 * Stays 0 when the JSON has no "state" key.
	 */
	public int getState() {
		return state;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		FnTransport that = (FnTransport) o;
		return docIsReading == that.docIsReading &&
				firstDocNumber == that.firstDocNumber &&
				offlineDocsCount == that.offlineDocsCount &&
				state == that.state &&
				Objects.equals(firstDocDt, that.firstDocDt);
	}

	@Override
	public int hashCode() {
		return Objects.hash(docIsReading, firstDocDt, firstDocNumber, offlineDocsCount, state);
	}

	@Override
	public String toString() {
		return "FnTransport{" +
				"docIsReading=" + docIsReading +
				", firstDocDt=" + firstDocDt +
				", firstDocNumber=" + firstDocNumber +
				", offlineDocsCount=" + offlineDocsCount +
				", state=" + state +
				'}';
	}
}
