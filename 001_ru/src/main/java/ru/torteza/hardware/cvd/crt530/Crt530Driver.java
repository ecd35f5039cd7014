/*
 * Card dispenser driver that reuses CardDispenser2 over the given serial port and configuration,
 * reporting the descriptor constant from Factory and a null address.
 */
package ru.torteza.hardware.cvd.crt530;

import ru.torteza.hardware.cvd.crt570.CardDispenser2;
import ru.torteza.hdw.dev.cvd.CvdDescriptor;
import ru.torteza.hdw.dev.cvd.DispenserConfiguration;
import ru.torteza.io.serial.SerialPort;

public class Crt530Driver extends CardDispenser2  {

	public Crt530Driver(SerialPort port, DispenserConfiguration context) {
		super(port, context);
	}

	@Override
	public CvdDescriptor getDescriptor() {
		return Factory.DESCRIPTOR;
	}

	@Override
	protected Integer getAddress() {
		return null;
	}


}
