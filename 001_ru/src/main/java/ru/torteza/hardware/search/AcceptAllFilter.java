/*
 * Search filter that admits every device description on any port and does nothing when a device is
 * found.
 */
package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;

/**
 * Фильтр всегда разрешающий поиск
 */
public class AcceptAllFilter implements SearchFilter {

    @Override
    public boolean accepts(DeviceDescription desc, String path) {
        return true;
    }

    @Override
    public void onFound(DeviceDescription desc) {
    }
}
