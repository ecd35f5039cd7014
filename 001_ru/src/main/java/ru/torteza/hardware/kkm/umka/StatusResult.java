/*
 * Wrapper that Gson reads a status reply into. The cashboxStatus key holds the Status, and the
 * getter returns it as is.
 */
package ru.torteza.hardware.kkm.umka;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class StatusResult implements Serializable {
	@SerializedName("cashboxStatus")
	private Status cashboxStatus;

	public StatusResult(Status cashboxStatus) {
		this.cashboxStatus = cashboxStatus;
	}

	Status getCashboxStatus() {
		return cashboxStatus;
	}
}
