/*
 * Holds a customer's phones, name and vatin as immutable fields that Gson writes under the same
 * JSON keys.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

class Customer {
	@SerializedName("phones")
	private final String[] phones;
	@SerializedName("name")
	private final String   name;
	@SerializedName("vatin")
	private final String   vatin;
	
	/**
	 * Keeps the caller's array itself, so later edits to it show up when the object is serialized.
	 */
	public Customer(final String[] phones, final String name, final String vatin) {
		this.phones = phones;
		this.name = name;
		this.vatin = vatin;
	}
}
