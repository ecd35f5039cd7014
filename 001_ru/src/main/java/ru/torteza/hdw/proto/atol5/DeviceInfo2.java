/*
 * Receives the device description that Gson fills from the object under the deviceInfo key of
 * DeviceInfoWrap. There are no setters or constructor logic; every field is set only by Gson's
 * reflection while a response is parsed. Getters expose the text fields, while model and the two
 * line-length numbers are visible only through toString.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

class DeviceInfo2 {
	@SerializedName("model")
	private int    model;
	@SerializedName("modelName")
	private String modelName;
	@SerializedName("serial")
	private String serial;
	@SerializedName("firmwareVersion")
	private String firmwareVersion;
	@SerializedName("configurationVersion")
	private String configurationVersion;
	/**
	 * Both line-length fields stay 0 when their key is missing, since Gson leaves unmatched
	 * primitives at their default.
	 */
	@SerializedName("receiptLineLength")
	private int    receiptLineLength;
	@SerializedName("receiptLineLengthPix")
	private int    receiptLineLengthPix;
	@SerializedName("ffdVersion")
	private String ffdVersion;
	@SerializedName("fnFfdVersion")
	private String fnFfdVersion;
	
	public String getModelName() {
		return modelName;
	}
	
	public String getSerial() {
		return serial;
	}
	
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	
	public String getConfigurationVersion() {
		return configurationVersion;
	}
	
	public String getFfdVersion() {
		return ffdVersion;
	}
	
	public String getFnFfdVersion() {
		return fnFfdVersion;
	}
	
	/**
	 * Labels the output Info; a missing text field prints as 'null' inside quotes, a missing
	 * number as 0.
	 */
	@Override
	public String toString() {
		return "Info{" +
				"model=" + model +
				", modelName='" + modelName + '\'' +
				", serial='" + serial + '\'' +
				", firmwareVersion='" + firmwareVersion + '\'' +
				", configurationVersion='" + configurationVersion + '\'' +
				", receiptLineLength=" + receiptLineLength +
				", receiptLineLengthPix=" + receiptLineLengthPix +
				", ffdVersion='" + ffdVersion + '\'' +
				", fnFfdVersion='" + fnFfdVersion + '\'' +
				'}';
	}
}
