package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

/**
 * Buyer of an electronic receipt: where to send it, and optionally name and tax number.
 */
class CustomerInfo {
	@SerializedName("emailOrPhone")
	private final String emailOrPhone;
	@SerializedName("name")
	private final String name;
	@SerializedName("vatin")
	private final String vatin;

	public CustomerInfo(final String emailOrPhone, final String name, final String vatin) {
		this.emailOrPhone = emailOrPhone;
		this.name = name;
		this.vatin = vatin;
	}
}
