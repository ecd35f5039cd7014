package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;

/**
 * Поисковый фильтр для отключения всех
 * ограничений и уведомлений при поиске
 */
public class VoidSearchFilter implements SearchFilter {

    @Override
    public boolean accepts(DeviceDescription dd, String port) {
        // Every description is allowed on every port, and found devices are ignored.
        return true;
    }

    @Override
    public void onFound(DeviceDescription dd) {
    }

}
