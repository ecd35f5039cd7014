/*
 * One dispenser entry from the machine YAML: its driver type, port, card type and optional barcode
 * and emulator settings. validate is called from Configuration.validate for each entry.
 */
package ru.torteza.hdw.dev.cvd.machine;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepGettersSetters;

import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.cvd.CardType;

@Keep
@KeepClassMembers
@KeepGettersSetters
public class DispenserConfig {
	/**
	 * May be null; the factory then falls back to the machine-level type from Configuration.
	 */
	private String               type;
	private String               port;
	private CardType             cardType;
	private BarcodeConfig        barcode;
	/**
	 * Passed unchanged to DispenserConfiguration by the factory; null when the entry has none.
	 */
	private EmulatorConfig       emulator;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public CardType getCardType() {
		return cardType;
	}

	public void setCardType(CardType cardType) {
		this.cardType = cardType;
	}

	public BarcodeConfig getBarcode() {
		return barcode;
	}

	public void setBarcode(BarcodeConfig barcode) {
		this.barcode = barcode;
	}

	public EmulatorConfig getEmulator() {
		return emulator;
	}

	public void setEmulator(EmulatorConfig emulator) {
		this.emulator = emulator;
	}

	/**
	 * Port must be non-blank and the card type present and valid; barcode is checked only when
	 * given, and type and emulator are not checked here.
	 */
	public void validate() throws CreatingException{
		if(port == null || port.isBlank()){
			throw new CreatingException("Port is null or empty");
		}
		if(cardType == null){
			throw new CreatingException("Card type is null or empty");
		}
		cardType.validate();
		if(barcode != null) {
			barcode.validate();
		}
	}

	@Override
	public String toString() {
		return "DispenserConfig{" +
				"type='" + type + '\'' +
				", port='" + port + '\'' +
				", cardType=" + cardType +
				", barcode=" + barcode +
				'}';
	}
}
