/*
 * Created only through the nested Builder, which requires the barcode text and its type and takes
 * an optional scale. The private constructor copies these values and passes the fixed string
 * "barcode" to the superclass.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

/**
 * Barcode or QR code printed as an item of a document.
 */
class ItemBarcode extends RequestBase {
	@SerializedName("barcode")
	private final String barcode;
	@SerializedName("barcodeType")
	private final String barcodeType;
	@SerializedName("scale")
	private final Integer scale;

	private ItemBarcode(final Builder builder) {
		super("barcode");
		this.barcode = builder.barcode;
		// Stores the type's string value rather than the enum, so the field holds "QR" or
		// "CODE128". A null type in the builder throws NullPointerException here, when build()
		// runs.
		this.barcodeType = builder.barcodeType.getValue();
		this.scale = builder.scale;
	}

	enum BarcodeType {
		QR("QR"),
		CODE128("CODE128");

		private final String value;

		BarcodeType(final String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	static class Builder {
		private final String barcode;
		private final BarcodeType barcodeType;
		/**
		 * Declared as Integer so that scale stays null until setScale is called.
		 */
		private Integer scale;

		public Builder(final String barcode, final BarcodeType barcodeType) {
			this.barcode = barcode;
			this.barcodeType = barcodeType;
		}

		public Builder setScale(final int scale) {
			this.scale = scale;
			return this;
		}

		public ItemBarcode build() {
			return new ItemBarcode(this);
		}
	}
}
