/*
 * Holds one dispenser's optional barcode setup: the external scanner configuration and an optional
 * regular expression, filled through its setters and checked by validate.
 */
package ru.torteza.hdw.dev.cvd.machine;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepGettersSetters;

import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.barcode.BarcodeConfiguration;

@Keep
@KeepClassMembers
@KeepGettersSetters
public class BarcodeConfig {
	private BarcodeConfiguration   extBarcodeScanner;
	private String                 validateRegex;

	public BarcodeConfiguration getExtBarcodeScanner() {
		return extBarcodeScanner;
	}

	public void setExtBarcodeScanner(BarcodeConfiguration extBarcodeScanner) {
		this.extBarcodeScanner = extBarcodeScanner;
	}

	public String getValidateRegex() {
		return validateRegex;
	}

	public void setValidateRegex(String validateRegex) {
		this.validateRegex = validateRegex;
	}

	/**
	 * Rejects a regex given without a scanner; a scanner with no regex, or neither set, passes.
	 * The factory reads the regex only when this config is present and hands it on together with
	 * the scanner's source.
	 */
	public void validate() throws CreatingException{
		if(extBarcodeScanner == null && validateRegex != null){
			throw new CreatingException("Validate regex should be exist on extBarcodeScanner");
		}
	}

	@Override
	public String toString() {
		return "BarcodeConfig{" +
				"extBarcodeScanner=" + extBarcodeScanner +
				", validateRegex='" + validateRegex + '\'' +
				'}';
	}

}
