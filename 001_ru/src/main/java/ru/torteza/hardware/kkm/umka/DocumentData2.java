/*
 * Payload of a Document2: a name, a number, type fields, a sum and a list of fiscal properties.
 * findPropValue scans that list for a tag, and getIntProperty turns the match into an int. The
 * builder sets only moneyType, type and fiscprops and leaves the rest null or 0.
 */
package ru.torteza.hardware.kkm.umka;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class DocumentData2 {
	@SerializedName("docName")
	private final String docName;
	@SerializedName("moneyType")
	private final int moneyType;
	@SerializedName("sum")
	private final int sum;
	@SerializedName("type")
	private final int type;
	@SerializedName("docNumber")
	private final int docNumber;
	@SerializedName("docType")
	private final int docType;
	@SerializedName("fiscprops")
	private final List<FiscalProp> fiscprops;

	private DocumentData2(Builder builder) {
		moneyType = builder.moneyType;
		sum = builder.sum;
		docType = builder.docType;
		type = builder.type;
		fiscprops = builder.fiscprops;
		docName = builder.docName;
		docNumber = builder.docNumber;
	}

	public int getDocNumber() {
		return docNumber;
	}

	/**
	 * Checks only top-level properties and never their nested fiscprops. The first match wins, and
	 * null comes back when no tag matches. Expects fiscprops to be set.
	 */
	public Object findPropValue(int tag) {
		for (FiscalProp fiscprop : this.fiscprops) {
			if(fiscprop.getTag()==tag){
				return fiscprop.getValue();
			}
		}
		return null;
	}

	/**
	 * A missing tag or a null value gives 0, and a value that is not a number gives
	 * wrongTypeValue.
	 */
	public int getIntProperty(int tag, int wrongTypeValue) {
		Object oValue = findPropValue(tag);
		if(oValue==null){
			return 0;
		}
		if(!(oValue instanceof Number)){
			return wrongTypeValue;
		}
		// Gson stores JSON numbers in an Object field as Double, hence doubleValue. The cast
		// truncates toward zero, so 12.9 gives 12 and -3.7 gives -3.
		return (int) ((Number)oValue).doubleValue();

	}

	@Override
	public String toString() {
		return "DocumentData{" +
				"docName='" + docName + '\'' +
				", moneyType=" + moneyType +
				", sum=" + sum +
				", type=" + type +
				", docNumber=" + docNumber +
				", docType=" + docType +
				", fiscprops=" + fiscprops +
				'}';
	}

	public static final class Builder {

		private String docName;
		private int moneyType;
		private int sum;
		private int type;
		private int docNumber;
		private int docType;
		private List<FiscalProp> fiscprops;

		public Builder setMoneyType(int moneyType) {
			this.moneyType = moneyType;
			return this;
		}

		public Builder setType(int type) {
			this.type = type;
			return this;
		}

		public Builder setFiscprops(List<FiscalProp> fiscprops) {
			this.fiscprops = fiscprops;
			return this;
		}

		public DocumentData2 build() {
			return new DocumentData2(this);
		}
	}

}
