/*
 * State block that Gson fills under the "fsStatus" key of Status. It holds an open flag, a phase,
 * the last document number and date, number and version strings, and nested lifeTime and transport
 * parts. Only three readers exist, so most fields matter only for equality, hashing and toString.
 */
package ru.torteza.hardware.kkm.umka;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;

class FnState {

	@SerializedName("cycleIsOpen")
	private int cycleIsOpen;
	@SerializedName("phase")
	private int phase;
	@SerializedName("lastDocNumber")
	private int lastDocNumber;
	@SerializedName("debugMode")
	private boolean debugMode;
	@SerializedName("fsNumber")
	private String fsNumber;
	@SerializedName("fsVersion")
	private String fsVersion;
	@SerializedName("lastDocDt")
	private Date lastDocDt;
	@SerializedName("lifeTime")
	private FnLifeTime lifeTime;
	@SerializedName("transport")
	private FnTransport transport;

	public FnLifeTime getLifeTime() {
		return lifeTime;
	}

	/**
	 * Returns null when the JSON has no "transport" object, which KkmState checks for.
	 */
	public FnTransport getTransport() {
		return transport;
	}

	/**
	 * Only the exact value 1 counts as open, and 0, 2 or any other number reads as closed.
	 */
	boolean isCycleOpen() {
		return cycleIsOpen == 1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		FnState fnState = (FnState) o;
		return cycleIsOpen == fnState.cycleIsOpen &&
				phase == fnState.phase &&
				lastDocNumber == fnState.lastDocNumber &&
				debugMode == fnState.debugMode &&
				Objects.equals(fsNumber, fnState.fsNumber) &&
				Objects.equals(fsVersion, fnState.fsVersion) &&
				Objects.equals(lastDocDt, fnState.lastDocDt) &&
				Objects.equals(lifeTime, fnState.lifeTime) &&
				Objects.equals(transport, fnState.transport);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cycleIsOpen, phase, lastDocNumber, debugMode, fsNumber, fsVersion, lastDocDt, lifeTime, transport);
	}

	@Override
	public String toString() {
		return "FnState{" +
				"cycleIsOpen=" + cycleIsOpen +
				", phase=" + phase +
				", lastDocNumber=" + lastDocNumber +
				", debugMode=" + debugMode +
				", fsNumber='" + fsNumber + '\'' +
				", fsVersion='" + fsVersion + '\'' +
				", lastDocDt=" + lastDocDt +
				", lifeTime=" + lifeTime +
				", transport=" + transport +
				'}';
	}
}
