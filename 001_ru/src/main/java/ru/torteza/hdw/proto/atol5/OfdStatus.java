/*
 * Gson target for the exchange status with the fiscal data operator. The outer object wraps a
 * Status holding the count of unsent documents and the number of the first one. Both classes
 * define equality over all their fields, so equals tells whether two replies carry different
 * figures.
 */
package ru.torteza.hdw.proto.atol5;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

/**
 * Exchange with the fiscal data operator; the count of documents not yet sent drives the state
 * flags.
 */
class OfdStatus {
	/**
	 * Null when the reply has no status object; equals and hashCode go through Objects, so a null
	 * status still compares without throwing.
	 */
	@SerializedName("status")
	private Status status;

	public Status getStatus() {
		return status;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses getClass rather than instanceof, so an instance of a subclass never equals an
		// OfdStatus.
		if (o == null || getClass() != o.getClass()) return false;
		OfdStatus that = (OfdStatus) o;
		return Objects.equals(status, that.status);
	}

	@Override
	public int hashCode() {
		return Objects.hash(status);
	}

	@Override
	public String toString() {
		return "OfdStatus{" +
				"status=" + status +
				'}';
	}

	static class Status {
		@SerializedName("notSentCount")
		private int notSentCount;
		@SerializedName("notSentFirstDocNumber")
		private int notSentFirstDocNumber;

		public int getNotSentCount() {
			return notSentCount;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			Status that = (Status) o;
			// Equal only when both the count and the first document number match.
			return notSentCount == that.notSentCount && notSentFirstDocNumber == that.notSentFirstDocNumber;
		}

		@Override
		public int hashCode() {
			return Objects.hash(notSentCount, notSentFirstDocNumber);
		}

		@Override
		public String toString() {
			return "Status{" +
					"notSentCount=" + notSentCount +
					", notSentFirstDocNumber=" + notSentFirstDocNumber +
					'}';
		}
	}
}
