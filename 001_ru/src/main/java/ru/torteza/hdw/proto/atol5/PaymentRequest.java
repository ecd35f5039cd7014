/*
 * Describes one payment: the type's text value, the amount as a decimal and optional print lines.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class PaymentRequest {
	
	//PaymentType
	@SerializedName("type")
	private final String type;
	@SerializedName("sum")
	private final double sum;
	@SerializedName("printItems")
	private final List<TextLine>  printItems;
	
	/**
	 * Takes the sum as a whole count of hundredths and stores it divided by 100, e.g. 12345
	 * becomes 123.45; zero is accepted, negative sums and a null type throw.
	 */
	public PaymentRequest(final Atol5.PaymentType type, final long sum, final List<TextLine> printItems) {
		if (type == null) {
			throw new IllegalArgumentException("Type is null");
		}
		if (sum < 0) {
			throw new IllegalArgumentException("Sum must be positive");
		}
		this.type = type.getValue();
		this.sum = sum * 1D / 100D;
		this.printItems =   printItems;
	}
	
	
	
}
