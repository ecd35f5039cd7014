/*
 * Adds the receipt total and receipt number to the inherited fiscal fields; Gson fills both class
 * levels from one JSON object.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

class FiscalResponse extends FiscalDocument {
	@SerializedName("total")
	private         double total;
	@SerializedName("fiscalReceiptNumber")
	private         int    fiscalReceiptNumber;
	
	public int getFiscalReceiptNumber() {
		return fiscalReceiptNumber;
	}
	
	/**
	 * Prints its own two fields first, then appends the parent's string.
	 */
	@Override
	public String toString() {
		return "ResponseFiscal{" +
				"total=" + total +
				", fiscalReceiptNumber=" + fiscalReceiptNumber +
				"} " + super.toString();
	}
}
