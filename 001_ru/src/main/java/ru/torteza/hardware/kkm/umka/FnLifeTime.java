/*
 * Package-private value that Gson fills from the date field of a reply. It declares no constructor
 * or setter, so date stays null when the reply has no date.
 */
package ru.torteza.hardware.kkm.umka;

import java.util.Date;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

/**
 * Life time of the fiscal storage inside FnState: the date it expires.
 */
class FnLifeTime {
	@SerializedName("date")
	private Date date;

	public Date getDate() {
		return date;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		FnLifeTime that = (FnLifeTime) o;
		// Null-safe, so two instances that both lack a date compare equal.
		return Objects.equals(date, that.date);
	}

	@Override
	public int hashCode() {
		return Objects.hash(date);
	}

	@Override
	public String toString() {
		return "FnLifeTime{" +
				"date=" + date +
				'}';
	}
}
