/*
 * A device whose readings can be watched by registering WeighingListener callbacks.
 */
package ru.obvarel.hardware.scales;

import ru.torteza.hdw.base.Device;

public interface WeighingEventSource extends Device {
	void addListener(WeighingListener listener);
}
