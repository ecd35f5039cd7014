/*
 * Turns a smart-card response status pair SW1 and SW2 into a text message. The message comes from
 * the arc resource bundle in this package, and "Unknown code" is returned when no key matches.
 */
package ru.torteza.hdw.card;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.smartcardio.ResponseAPDU;

import ru.torteza.hdw.dev.crd.APDUResponse;

public class ApduResMsg {
	private static final ResourceBundle BUNDLE = 
			ResourceBundle.getBundle(ApduResMsg.class.getPackage().getName() + ".arc");
	
	private ApduResMsg() {
	}
	
	public static final String getMessage(byte sw1, byte sw2) {
		try {
			// The key uses two lowercase hex digits per byte, and a negative byte prints as its
			// unsigned value. So (byte)0x90 and 0x00 give arc.90.00, the same key the int overload
			// builds from 0x90 and 0x00.
			return BUNDLE.getString(String.format("arc.%02x.%02x", sw1, sw2));
		} catch (MissingResourceException ex) {
			return "Unknown code";
		}
	}
	
	public static final String getMessage(int sw1, int sw2) {
		try {
			return BUNDLE.getString(String.format("arc.%02x.%02x", sw1, sw2));
		} catch (MissingResourceException ex) {
			return "Unknown code";
		}
	}
	
	public static final String getMessage(APDUResponse apr) {
		return getMessage(apr.getSW1(), apr.getSW2());
	}
	
	public static final String getMessage(ResponseAPDU apr) {
		return getMessage(apr.getSW1(), apr.getSW2());
	}
}
