/*
 * Builds the contact terminal driver from a device directory, the name "upos3", the properties and
 * a new Upos3Api, and reports contact support.
 */
package ru.torteza.pos.upos3;

import java.io.File;

import ru.torteza.pos.PosProperties;
import ru.torteza.pos.terminal.ContactTerminalDriver;

/**
 * TODO: Вынести в отдельный драйвер
 */
public class Upos3Terminal extends ContactTerminalDriver {
	
	public Upos3Terminal(final File deviceDir, final PosProperties props) {
		super(deviceDir, "upos3", props, new Upos3Api());
	}
	
	@Override
	public boolean supportsContact() {
		return true;
	}

} // -- class Upos3Terminal
