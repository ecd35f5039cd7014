/*
 * Matches a response holding fiscalParams and a separate top-level warnings object; only
 * fiscalParams has a getter, so warnings appear only in toString.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

class FiscalResponseWrap  {
	@SerializedName("fiscalParams")
	private FiscalResponse fiscalParams;
	@SerializedName("warnings")
	private         ResponseWarnings warnings;
	
	public FiscalResponse getFiscalParams() {
		return fiscalParams;
	}
	
	@Override
	public String toString() {
		return "ResponseFiscalWrap{" +
				"fiscalParams=" + fiscalParams +
				", warnings=" + warnings +
				'}';
	}
}
