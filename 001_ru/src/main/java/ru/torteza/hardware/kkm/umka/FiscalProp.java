/*
 * One fiscal property as Gson reads it: tag, value, caption, printable text and optional nested
 * properties, so a list of them forms a tree. The builder has setters only for tag, value and
 * fiscprops, so built instances have a null caption and printable text.
 */
package ru.torteza.hardware.kkm.umka;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class FiscalProp {

	@SerializedName("caption")
	private final String caption;
	@SerializedName("printable")
	private final String printable;
	@SerializedName("tag")
	private final int tag;
	/**
	 * Declared as Object, so Gson picks the type from the JSON: numbers become Double and text
	 * becomes String.
	 */
	@SerializedName("value")
	private final Object value;
	@SerializedName("fiscprops")
	private final List<FiscalProp> fiscprops;

	/**
	 * The builder's tag must be set, because unboxing a null tag here throws. build checks this
	 * first.
	 */
	public FiscalProp(Builder builder) {
		caption = builder.caption;
		printable = builder.printable;
		tag = builder.tag;
		value = builder.value;
		fiscprops = builder.fiscprops;
	}

	public int getTag() {
		return tag;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "FiscalProp{" +
				"caption='" + caption + '\'' +
				", printable='" + printable + '\'' +
				", tag=" + tag +
				", value=" + value +
				", fiscprops=" + fiscprops +
				'}';
	}

	public static final class Builder {

		private String caption;
		private String printable;
		private Integer tag;
		private Object value;
		private List<FiscalProp> fiscprops;

		public Builder setTag(int tag) {
			this.tag = tag;
			return this;
		}

		public Builder setValue(Object value) {
			this.value = value;
			return this;
		}

		public Builder setFiscprops(List<FiscalProp> fiscprops) {
			this.fiscprops = fiscprops;
			return this;
		}

		public FiscalProp build() {
			if (tag == null) {
				throw new IllegalArgumentException("Tag is not set");
			}
			return new FiscalProp(this);
		}
	}

}
