/*
 * Settings bean whose setters overwrite fields without checks; the unset fields keep the defaults
 * given at their declarations.
 */
package ru.torteza.hdw.dev.barcode;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepGettersSetters;

/**
 * Barcode reader settings read from YAML through the setters. The keys and defaults are those of
 * the properties file read by BarcodeDevices.createFromProperties.
 */
@Keep
@KeepClassMembers
@KeepGettersSetters
public class BarcodeConfiguration {
	private String  type;
	private String  port;
	/**
	 * Stop character, a newline unless set.
	 */
	private char    stop = '\n';
	/**
	 * Zero unless set.
	 */
	private int     ignoreDuplicates;
	private String  converter;
	/**
	 * True unless set.
	 */
	private boolean attachToCore = true;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public char getStop() {
		return stop;
	}

	public void setStop(char stop) {
		this.stop = stop;
	}

	public int getIgnoreDuplicates() {
		return ignoreDuplicates;
	}

	public void setIgnoreDuplicates(int ignoreDuplicates) {
		this.ignoreDuplicates = ignoreDuplicates;
	}

	public String getConverter() {
		return converter;
	}

	public void setConverter(String converter) {
		this.converter = converter;
	}

	public boolean isAttachToCore() {
		return attachToCore;
	}

	public void setAttachToCore(boolean attachToCore) {
		this.attachToCore = attachToCore;
	}

	/**
	 * The stop character is left out of this text.
	 */
	@Override
	public String toString() {
		return "BarcodeConfiguration{" +
				"type='" + type + '\'' +
				", port='" + port + '\'' +
				", ignoreDuplicates=" + ignoreDuplicates +
				", converter='" + converter + '\'' +
				", attachToCore=" + attachToCore +
				'}';
	}
}
