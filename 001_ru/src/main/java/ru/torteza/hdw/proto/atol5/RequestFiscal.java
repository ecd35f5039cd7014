/*
 * Builds the Gson-mapped fiscal receipt task. The Builder takes the task type, the items and the
 * payments up front, and chained setters add the optional settings. build() hands the builder to
 * the private constructor, which passes the type to the base class and appends any text items to
 * the item list.
 */
package ru.torteza.hdw.proto.atol5;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Fiscal receipt task: positions, payments, taxation system, text printed inside the receipt and,
 * for an electronic receipt, the buyer.
 */
class RequestFiscal extends RequestBase2 {
	/**
	 * Holds receipt positions and text lines in one list, hence the Object elements.
	 */
	@SerializedName("items")
	private final List<Object> items;
	@SerializedName("payments")
	private final List<PaymentRequest> payments;
	@SerializedName("taxationType")
	private final String taxationType;
	@SerializedName("electronically")
	private final Boolean electronically;
	@SerializedName("clientInfo")
	private final CustomerInfo clientInfo;

	private RequestFiscal(final Builder builder) {
		super(builder.type, true);
		// Text lines go after the positions, inside the same receipt.
		this.items = builder.items;
		if (builder.textItems != null) {
			// The list given to the Builder is the one that is sent, and it is extended in place,
			// so it must be modifiable. Each build() call appends the text items to it again.
			this.items.addAll(builder.textItems);
		}
		this.payments = builder.payments;
		this.taxationType = builder.taxationType;
		this.electronically = builder.electronically;
		this.clientInfo = builder.clientInfo;
	}

	static class Builder {
		private final String type;
		private final List<Object> items;
		private final List<PaymentRequest> payments;
		private String taxationType;
		private List<Object> textItems;
		/**
		 * Boxed, so it stays null unless setElectronically was called.
		 */
		private Boolean electronically;
		private CustomerInfo clientInfo;

		public Builder(final String type, final List<Object> items, final List<PaymentRequest> payments) {
			this.type = type;
			this.items = items;
			this.payments = payments;
		}

		public Builder setTaxationType(final String taxationType) {
			this.taxationType = taxationType;
			return this;
		}

		public Builder setTextItems(final List<Object> textItems) {
			this.textItems = textItems;
			return this;
		}

		public Builder setElectronically(final boolean electronically) {
			this.electronically = electronically;
			return this;
		}

		public Builder setClientInfo(final CustomerInfo clientInfo) {
			this.clientInfo = clientInfo;
			return this;
		}

		public RequestFiscal build() {
			return new RequestFiscal(this);
		}
	}
}
