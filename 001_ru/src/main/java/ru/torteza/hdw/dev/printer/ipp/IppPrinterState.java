/*
 * Device state whose device class is fixed at 1, with status and optional flags.
 */
package ru.torteza.hdw.dev.printer.ipp;

import ru.ralriro.model.hardware.DeviceState;

public class IppPrinterState extends DeviceState {

	public IppPrinterState(final int status) {
		super(1, status);
	}

	public IppPrinterState(final int status, final int flags) {
		super(1, status, flags);
	}
}
