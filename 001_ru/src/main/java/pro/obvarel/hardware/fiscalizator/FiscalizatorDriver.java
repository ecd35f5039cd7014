/*
 * A device that accepts fiscal jobs for queued, asynchronous processing.
 */
package pro.obvarel.hardware.fiscalizator;

import ru.torteza.hdw.base.Device;

@SuppressWarnings("WeakerAccess")
public interface FiscalizatorDriver extends Device {
    void addJob(FiscalizatorJob job);
}
