/*
 * Immutable holder that ties a printer type name to its port and print options. The constructor
 * checks nothing, so any field may be null.
 */
package ru.torteza.hdw.dev.printer.pos;

import ru.torteza.io.Port;

public class PosPrtConfiguration {
	
	private final String type;
	private final Port port;
	private final PosPrtOptions options;
	

	public PosPrtConfiguration(String type, Port port, PosPrtOptions options) {
		this.type = type;
		this.port = port;
		this.options = options;
	}


	public String getType() {
		return type;
	}


	public Port getPort() {
		return port;
	}


	public PosPrtOptions getOptions() {
		return options;
	}


    @Override
    public String toString() {
        return "PosPrtConfiguration{" + "type=" + type + ", port=" + port + ", options=" + options + '}';
    }
}
