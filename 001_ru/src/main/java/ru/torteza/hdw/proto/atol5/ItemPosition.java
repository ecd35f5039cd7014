/*
 * Builds one receipt position for a Gson-mapped request. The Builder takes the name, the price in
 * hundredths and the count in thousandths up front, and chained setters collect the optional
 * fields. build() passes the builder to the private constructor, which turns the integers into
 * decimals and derives the amount. All fields are final, so a position is fixed once built. The
 * builder is not reset, so each build() reads its current values.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

/**
 * Sold position of a fiscal receipt. Price and amount come in hundredths, the quantity in
 * thousandths, and are sent as decimals.
 */
class ItemPosition extends RequestBase {
	@SerializedName("name")
	private final String name;
	@SerializedName("price")
	private final double price;
	@SerializedName("quantity")
	private final double quantity;
	@SerializedName("amount")
	private final double amount;
	@SerializedName("paymentMethod")
	private final String paymentMethod;
	@SerializedName("paymentObject")
	private final Integer paymentObject;
	@SerializedName("tax")
	private final VatInfo tax;
	@SerializedName("measurementUnit")
	private final String measurementUnit;
	@SerializedName("imcParams")
	private final ImcParams imcParams;
	@SerializedName("markingCode")
	private final MarkPayload markingCode;
	@SerializedName("agentInfo")
	private final AgentInfo agentInfo;
	@SerializedName("supplierInfo")
	private final Customer supplierInfo;

	private ItemPosition(final Builder builder) {
		super("position");
		this.name = builder.name;
		// A price of 15000 becomes 150.0, and a count of 1500 becomes 1.5 (a count of 1 is 0.001).
		this.price = builder.price / 100D;
		this.quantity = builder.count / 1000D;
		// 15000 (150.00) times 1500 (1.5) gives 225.00.
		this.amount = Math.round(builder.price * (double) builder.count / 1000D) / 100D;
		this.paymentMethod = builder.paymentMethod;
		this.paymentObject = builder.paymentObject;
		this.tax = builder.tax;
		this.measurementUnit = builder.measurementUnit;
		this.imcParams = builder.imcParams;
		this.markingCode = builder.markPayload;
		this.agentInfo = builder.agentInfo;
		this.supplierInfo = builder.supplierInfo;
	}

	static class Builder {
		private final String name;
		private final long price;
		private final int count;
		private String paymentMethod;
		/**
		 * Boxed so that a position built without setPaymentObject keeps null rather than 0.
		 */
		private Integer paymentObject;
		private VatInfo tax;
		private String measurementUnit;
		private ImcParams imcParams;
		private MarkPayload markPayload;
		private AgentInfo agentInfo;
		private Customer supplierInfo;

		/**
		 * Only these three values are required; every other field stays null until its setter is
		 * called.
		 */
		public Builder(final String name, final long price, final int count) {
			this.name = name;
			this.price = price;
			this.count = count;
		}

		public Builder setPaymentMethod(final String paymentMethod) {
			this.paymentMethod = paymentMethod;
			return this;
		}

		public Builder setPaymentObject(final int paymentObject) {
			this.paymentObject = paymentObject;
			return this;
		}

		public Builder setTax(final VatInfo tax) {
			this.tax = tax;
			return this;
		}

		public Builder setMeasurementUnit(final String measurementUnit) {
			this.measurementUnit = measurementUnit;
			return this;
		}

		public Builder setImcParams(final ImcParams imcParams) {
			this.imcParams = imcParams;
			return this;
		}

		public Builder setMarkPayload(final MarkPayload markPayload) {
			this.markPayload = markPayload;
			return this;
		}

		public Builder setAgentInfo(final AgentInfo agentInfo) {
			this.agentInfo = agentInfo;
			return this;
		}

		public Builder setSupplierInfo(final Customer supplierInfo) {
			this.supplierInfo = supplierInfo;
			return this;
		}

		public ItemPosition build() {
			return new ItemPosition(this);
		}
	}
}
