/*
 * Holds connection settings written under capitalised JSON keys. The two short constructors choose
 * the link: one takes a serial port and sets port code 0, the other takes an IP address and port
 * and sets code 2. Both feed the full constructor and leave the other link's fields null.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

import ru.torteza.io.serial.SerialPort;

class Settings {
	@SerializedName("Model")
	private final  int     model;
	@SerializedName("Port")
	private final  int     port;
	@SerializedName("ComFile")
	private final  String  comFile;
	/**
	 * Boxed so the IP form can leave it null, which Gson then leaves out by default.
	 */
	@SerializedName("BaudRate")
	private final  Integer baudRate;
	@SerializedName("IPAddress")
	private final  String  ipAddress;
	@SerializedName("IPPort")
	private final  String  ipPort;
	
	/**
	 * Takes the name and speed from the port; a null port, or null params, throws.
	 */
	public Settings(final int model, final SerialPort port) {
		this(model, 0, port.getName(), port.getParams().getSpeed(), null, null);
	}
	
	/**
	 * The IP port is passed as text, not a number, and goes into the JSON unchanged.
	 */
	public Settings(final int model, final String ipAddress, final String ipPort) {
		this(model, 2, null, null, ipAddress, ipPort);
	}
	
	public Settings(final int model, final int port, final String comFile, final Integer baudRate, final String ipAddress, final String ipPort) {
		this.model = model;
		this.port = port;
		this.comFile = comFile;
		this.baudRate = baudRate;
		this.ipAddress = ipAddress;
		this.ipPort = ipPort;
	}
	
	
	
	@Override
	public String toString() {
		return "Settings{" +
				"model=" + model +
				", port=" + port +
				", comFile='" + comFile + '\'' +
				", baudRate=" + baudRate +
				", ipAddress='" + ipAddress + '\'' +
				", ipPort='" + ipPort + '\'' +
				'}';
	}
	
}
