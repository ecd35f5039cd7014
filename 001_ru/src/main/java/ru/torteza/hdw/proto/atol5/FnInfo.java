/*
 * Holds the fn state that Gson parses: serial, registration counts, validity date, format
 * versions, live phase and a nested object of boolean warning flags. validityDate goes through
 * LocalDateTimeAdapter and so must be ISO date-time text, while every other field uses Gson's
 * default mapping. Only validityDate has a getter; the rest can be seen through toString.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.time.LocalDateTime;

import ru.torteza.hdw.proto.atol5.adapters.LocalDateTimeAdapter;

class FnInfo {
	
	@SerializedName("serial")
	private String        serial;
	@SerializedName("numberOfRegistrations")
	private int           numberOfRegistrations;
	@SerializedName("registrationsRemaining")
	private int           registrationsRemaining;
	/**
	 * The field-level adapter takes precedence over any LocalDateTime handling registered on the
	 * Gson instance; text with only a date and no time fails to parse, and any offset or zone in
	 * it is dropped, leaving the local value.
	 */
	@SerializedName("validityDate")
	@JsonAdapter(LocalDateTimeAdapter.class)
	private LocalDateTime validityDate;
	@SerializedName("ffdVersion")
	private String        ffdVersion;
	@SerializedName("fnFfdVersion")
	private String        fnFfdVersion;
	@SerializedName("livePhase")
	private String        livePhase;
	@SerializedName("warnings")
	private Warnings      warnings;
	
	public LocalDateTime getValidityDate() {
		return validityDate;
	}
	
	@Override
	public String toString() {
		return "ResponseFnInfo{" +
				"serial='" + serial + '\'' +
				", numberOfRegistrations=" + numberOfRegistrations +
				", registrationsRemaining=" + registrationsRemaining +
				", validityDate=" + validityDate +
				", ffdVersion='" + ffdVersion + '\'' +
				", fnFfdVersion='" + fnFfdVersion + '\'' +
				", livePhase='" + livePhase + '\'' +
				", warnings=" + warnings +
				'}';
	}
	
	/**
	 * Nested flags object; each flag stays false when its key is missing from the JSON.
	 */
	static class Warnings {
		@SerializedName("memoryOverflow")
		private boolean memoryOverflow;
		@SerializedName("needReplacement")
		private boolean needReplacement;
		@SerializedName("ofdTimeout")
		private boolean ofdTimeout;
		@SerializedName("resourceExhausted")
		private boolean resourceExhausted;
		@SerializedName("criticalError")
		private boolean criticalError;
		
		@Override
		public String toString() {
			return "Warnings{" +
					"memoryOverflow=" + memoryOverflow +
					", needReplacement=" + needReplacement +
					", ofdTimeout=" + ofdTimeout +
					", resourceExhausted=" + resourceExhausted +
					", criticalError=" + criticalError +
					'}';
		}
	}
}
