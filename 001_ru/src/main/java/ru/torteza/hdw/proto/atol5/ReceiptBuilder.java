/*
 * Collects receipt settings and passes itself to ReceiptRequest, which reads the values at build
 * time.
 */
package ru.torteza.hdw.proto.atol5;

import java.util.List;

class ReceiptBuilder {
	private final String   type;
	private       Operator operator;
	private       List<Object> preItems;
	private       List<Object> postItems;
	/**
	 * Boxed so it can be left null; by default Gson leaves null fields out, so the key is then
	 * absent from the JSON.
	 */
	private       Boolean  electronically;
	
	public ReceiptBuilder(final String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
	
	public Operator getOperator() {
		return operator;
	}
	
	public List<Object> getPreItems() {
		return preItems;
	}
	
	public List<Object> getPostItems() {
		return postItems;
	}
	
	public Boolean getElectronically() {
		return electronically;
	}
	
	public ReceiptBuilder setElectronically(final Boolean electronically) {
		this.electronically = electronically;
		return this;
	}
	
	/**
	 * Each call makes a new request from the current values; the item lists are shared by
	 * reference, not copied.
	 */
	public ReceiptRequest build() {
		return new ReceiptRequest(this);
	}
}
