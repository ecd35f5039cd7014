/*
 * Holds the fiscal attributes shared by documents, filled by Gson: document number, sign, date and
 * time, shift number, fn number, registration number, fnsUrl and warnings. FiscalResponse extends
 * it with total and receipt number, so one parse fills both class levels from the same JSON
 * object. There are no setters, so values come only from deserialization.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

//Базовый фискальный документ
class FiscalDocument  {
	@SerializedName("fiscalDocumentNumber")
	private int    fiscalDocumentNumber;
	@SerializedName("fiscalDocumentSign")
	private long   fiscalDocumentSign;
	/**
	 * java.util.Date has no field adapter here, so the accepted text format depends on how the
	 * Gson instance that reads it is configured.
	 */
	@SerializedName("fiscalDocumentDateTime")
	private Date fiscalDocumentDateTime;
	@SerializedName("shiftNumber")
	private int    shiftNumber;
	@SerializedName("fnNumber")
	private String fnNumber;
	@SerializedName("registrationNumber")
	private String registrationNumber;
	@SerializedName("fnsUrl")
	private String fnsUrl;
	@SerializedName("warnings")
	private ResponseWarnings warnings;
	
	public int getFiscalDocumentNumber() {
		return fiscalDocumentNumber;
	}
	
	public long getFiscalDocumentSign() {
		return fiscalDocumentSign;
	}
	
	public Date getFiscalDocumentDateTime() {
		return fiscalDocumentDateTime;
	}
	
	public int getShiftNumber() {
		return shiftNumber;
	}
	
	public String getFnNumber() {
		return fnNumber;
	}
	
	public String getRegistrationNumber() {
		return registrationNumber;
	}
	
	/**
	 * Labels the output ResponseOpenShift and puts the numeric sign and date in quotes; fnsUrl and
	 * warnings show up here although no getter returns them.
	 */
	@Override
	public String toString() {
		return "ResponseOpenShift{" +
				"fiscalDocumentNumber=" + fiscalDocumentNumber +
				", fiscalDocumentSign='" + fiscalDocumentSign + '\'' +
				", fiscalDocumentDateTime='" + fiscalDocumentDateTime + '\'' +
				", shiftNumber=" + shiftNumber +
				", fnNumber='" + fnNumber + '\'' +
				", registrationNumber='" + registrationNumber + '\'' +
				", fnsUrl='" + fnsUrl + '\'' +
				", warnings=" + warnings +
				'}';
	}
}
