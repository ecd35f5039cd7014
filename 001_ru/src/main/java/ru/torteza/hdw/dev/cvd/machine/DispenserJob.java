/*
 * A request to issue one card of a named type, carrying the listener that receives its progress.
 * DispenserMachine.processJob routes the job to a dispenser and turns that dispenser's operation
 * states into DispenserEvent objects sent to the listener, using the event kinds in Event.
 */
package ru.torteza.hdw.dev.cvd.machine;

import com.google.gson.annotations.SerializedName;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepGettersSetters;

@Keep
@KeepClassMembers
@KeepGettersSetters
public class DispenserJob {
	@SerializedName("cardType")
	private final String cardType;
	@SerializedName("deviceId")
	private final Integer deviceId;
	private final DispenserJobListener listener;

	@Keep
	@KeepClassMembers
	@KeepGettersSetters
	public static class DispenserEvent {
		private final Event event;
		private final String barcode;

		/**
		 * Used for events that carry no barcode.
		 */
		public DispenserEvent(Event event) {
			this(event, null);
		}

		public DispenserEvent(Event event, String barcode) {
			if (event == null) {
				throw new IllegalArgumentException("Event is null");
			}
			this.event = event;
			this.barcode = barcode;
		}

		public Event getEvent() {
			return event;
		}

		public String getBarcode() {
			return barcode;
		}

		@Override
		public String toString() {
			return "DispenserEvent{" +
					"event=" + event +
					", barcode='" + barcode + '\'' +
					'}';
		}
	}

	@Keep
	@KeepClassMembers
	public enum Event {
		Failure,
		Issued,
		Taken,
		Captured
	}

	public interface DispenserJobListener {
		void onEvent(DispenserEvent event);
	}

	/**
	 * Card type must be non-blank and the listener non-null; deviceId is not checked and may be
	 * null.
	 */
	public DispenserJob(String cardType, Integer deviceId, DispenserJobListener listener) {
		if (cardType == null || cardType.isBlank()) {
			throw new IllegalArgumentException("Card type required");
		}
		if (listener == null) {
			throw new IllegalArgumentException("Listener required");
		}
		this.cardType = cardType;
		this.deviceId = deviceId;
		this.listener = listener;
	}

	public String getCardType() {
		return cardType;
	}

	public Integer getDeviceId() {
		return deviceId;
	}

	public DispenserJobListener getListener() {
		return listener;
	}

	@Override
	public String toString() {
		return "DispenserJob{" +
				"cardType='" + cardType + '\'' +
				", deviceId=" + deviceId +
				", listener=" + listener +
				'}';
	}
}
