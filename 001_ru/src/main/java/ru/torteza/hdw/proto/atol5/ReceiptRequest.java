/*
 * Forms the JSON body of a receipt: the builder's type goes to the inherited type key, followed by
 * operator, the pre and post item lists and the electronically flag.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class ReceiptRequest extends RequestBase2 {

	@SerializedName("operator")
	private final Operator       operator;
	@SerializedName("preItems")
	private final List<Object> preItems;
	@SerializedName("postItems")
	private final List<Object> postItems;
	@SerializedName("electronically")
	private final Boolean        electronically;
	
	/**
	 * Reads every value through the builder's getters; null values are left out of the JSON under
	 * Gson's defaults.
	 */
	public ReceiptRequest(final ReceiptBuilder builder) {
		super(builder.getType());
		this.operator = builder.getOperator();
		this.preItems = builder.getPreItems();
		this.postItems = builder.getPostItems();
		this.electronically = builder.getElectronically();
	}
	
}
