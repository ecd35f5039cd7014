/*
 * Snapshot of the machine's dispensers for JSON output through Gson, one DispenserInfo per
 * dispenser in the order DispenserMachine.getStatus builds them; the SerializedName annotations
 * fix the JSON field and enum names.
 */
package ru.torteza.hdw.dev.cvd.machine;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepGettersSetters;

import ru.torteza.hdw.dev.cvd.CardType;

@Keep
@KeepClassMembers
@KeepGettersSetters
public class DispenserMachineStatus {
	@Keep
	@KeepClassMembers
	public static enum DispenserStatus {
		@SerializedName("Ok")
		Ok,
		@SerializedName("Failure")
		Failure,
		@SerializedName("NearEmpty")
		NearEmpty,
		@SerializedName("Empty")
		Empty
	}

	@Keep
	@KeepClassMembers
	@KeepGettersSetters
	public static class DispenserInfo {
		@SerializedName("deviceId")
		private final int deviceId;
		@SerializedName("cardType")
		private final CardType cardType;
		/**
		 * Set by DispenserMachine.getStatus to 10 for an Ok dispenser and 0 otherwise, a fixed
		 * value not read from the device.
		 */
		@SerializedName("count")
		private final int count;
		@SerializedName("status")
		private final DispenserStatus status;

		/**
		 * No argument is checked; a null card type or status is kept as is.
		 */
		public DispenserInfo(int deviceId, CardType cardType, int count, DispenserStatus status) {
			this.deviceId = deviceId;
			this.cardType = cardType;
			this.count = count;
			this.status = status;
		}

		@Override
		public String toString() {
			return "DispenserInfo{" +
					"deviceId=" + deviceId +
					", cardType=" + cardType +
					", count=" + count +
					", status=" + status +
					'}';
		}
	}

	/**
	 * The list is stored as passed, with no copy or null check.
	 */
	@SerializedName("dispensers")
	private final List<DispenserInfo> dispensers;

	public DispenserMachineStatus(List<DispenserInfo> dispensers) {
		this.dispensers = dispensers;
	}

	public List<DispenserInfo> getDispensers() {
		return dispensers;
	}

	@Override
	public String toString() {
		return "DispenserMachineStatus{" +
				"dispensers=" + dispensers +
				'}';
	}
}
