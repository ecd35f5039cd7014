/*
 * Matches the outer JSON object whose fnInfo key holds the FnInfo data; getFnInfo returns null if
 * absent.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

class FnInfoWrap {
	@SerializedName("fnInfo")
	private FnInfo fnInfo;
	
	public FnInfo getFnInfo() {
		return fnInfo;
	}
	
	@Override
	public String toString() {
		return "ResponseFnInfoWrap{" +
				"fnInfo=" + fnInfo +
				'}';
	}
}
