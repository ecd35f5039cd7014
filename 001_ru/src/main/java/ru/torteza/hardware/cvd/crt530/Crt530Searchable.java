/*
 * Search probe that reuses CrtSearcher, configured with one stop bit and a null address.
 */
package ru.torteza.hardware.cvd.crt530;

import ru.torteza.hardware.cvd.crt570.CrtSearcher;
import ru.torteza.io.serial.StopBits;

public class Crt530Searchable extends CrtSearcher {

	@Override
	protected StopBits getStopBits() {
		return StopBits.One;
	}

	@Override
	protected Integer getAddress() {
		return null;
	}

}
