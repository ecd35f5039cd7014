/*
 * Reads and writes the bill-acc element of the XML configuration. parce reads enable, driver and
 * port through the base section, then the use-coin and payout-profile options, and stores one
 * BvrConfiguration. generate passes that configuration to the base section, and generateOptions
 * writes its option entries.
 */
package ru.torteza.hdw.dev.cashacc;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.torteza.config.ParceException;
import ru.torteza.config.SerialDeviceSection;
import ru.torteza.io.serial.SerialPort;

public class BvrSection extends SerialDeviceSection {
	/** Подключен модуль приема монет. */
	public static final String USE_COIN = "use-coin";
	/** Профиль выдачи купюр. */
	public static final String PAYOUT_PROFILE = "payout-profile";
	
	private BvrConfiguration bac;
	
	public BvrSection() {
	}
	
	public BvrSection(BvrConfiguration bac) {
		this.bac = bac;
	}
	
	@Override
	public String getKey() {
		return "bill-acc";
	}
	
	@Override
	public void parce(Element element) throws ParceException {
		boolean enable = getEnable(element);
		String type = getDriver(element);
		SerialPort port = getSerialPort(element);
		Map<String, String> opt = readOptions(element);
		// A missing use-coin gives false and a missing payout-profile gives an empty string.
		boolean useCoin = readBoolean(opt, USE_COIN, false);
		String profile = readString(opt, PAYOUT_PROFILE, "");
		bac = new BvrConfiguration(enable, type, port,
				new BvrOptions(useCoin, profile));
	}
	
	@Override
	public Element generate(Document doc) {
		return generate(doc, bac);
	}

	@Override
	public void generateOptions(Document doc, Element root) {
		// Needs bac to be set, by parce or by the constructor taking a configuration. With the
		// no-argument constructor and no parce call, bac is null here.
		BvrOptions bo = bac.getOptions();
		if (bo != null) {
			// Only non-default values are written: use-coin only when true, and payout-profile
			// only when non-empty. Parsing the output then restores the same defaults.
			if (bo.isCoinAccConnected())
				writeOption(doc, root, USE_COIN, Boolean.toString(bo.isCoinAccConnected()));
			if (bo.getPayoutProfile() != null 
					&& ! bo.getPayoutProfile().isEmpty())
				writeOption(doc, root, PAYOUT_PROFILE, bo.getPayoutProfile());
		}
	}
	
	public BvrConfiguration getConfiguration() {
		return bac;
	}
}
