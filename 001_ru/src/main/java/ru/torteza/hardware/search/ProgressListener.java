/*
 * Receives each probe step: the description tried and the step text.
 */
package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;

interface ProgressListener {
	void onProgress(DeviceDescription device, String step);
}
