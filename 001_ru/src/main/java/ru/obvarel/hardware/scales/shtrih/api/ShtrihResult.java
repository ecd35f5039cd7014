/*
 * Result forms for a failed command (error code only), a decoded value, or both; each passes
 * ShtrihResult.class and the operation name to the base class.
 */
package ru.obvarel.hardware.scales.shtrih.api;

import ru.torteza.hdw.Result;

public class ShtrihResult<T> extends Result<T> {

	public ShtrihResult(String operation, int errorCode) {
		super(ShtrihResult.class, operation, errorCode);
	}

	public ShtrihResult(String operation, T data) {
		super(ShtrihResult.class, operation, data);
	}

	public ShtrihResult(String operation, int errorCode, T data) {
		super(ShtrihResult.class, operation, errorCode, data);
	}
}
