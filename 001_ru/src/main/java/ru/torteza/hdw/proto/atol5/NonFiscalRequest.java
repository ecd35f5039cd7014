/*
 * Builds the body of a nonFiscal request: the type key plus the item list and footer flag, written
 * by Gson.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class NonFiscalRequest extends RequestBase2 {
	
	@SerializedName("items")
	private final List<Object> items;
	@SerializedName("printFooter")
	private final boolean printFooter;
	
	/*
	 * Нефискальный документ
	 * */
	public NonFiscalRequest(final List<Object> items, final boolean printFooter) {
		// The one-argument parent constructor fixes the type text and leaves logging off.
		super("nonFiscal");
		this.items = items;
		this.printFooter = printFooter;
	}
	
}
