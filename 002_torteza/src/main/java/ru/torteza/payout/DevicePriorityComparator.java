/*
 * Orders dispensers with last info first, ranked ascending by the priority mapped to their device
 * class; devices with no last info, or with a class missing from the table, sort after the others.
 * With table {1:10, 2:5}, a class-2 device sorts before a class-1 device.
 */
package ru.torteza.payout;

import java.util.Comparator;
import java.util.Map;

import ru.torteza.hdw.dev.cashdisp.CashDispenser;

class DevicePriorityComparator implements Comparator<CashDispenser> {

    private final Map<Short, Integer> priorityTable;

    public DevicePriorityComparator(Map<Short, Integer> priorityTable) {
        this.priorityTable = priorityTable;
    }

    @Override
    public int compare(CashDispenser dev1, CashDispenser dev2) {
        if (dev1.getLastInfo() == null) {
            return dev2.getLastInfo() == null ? 0 : 1;
        } else if (dev2.getLastInfo() == null) {
            return -1;
        }

        // приоритет определяется классом устройства
        Integer priorityDev1 = this.priorityTable.get((short) dev1.getLastInfo().getDeviceClass());
        Integer priorityDev2 = this.priorityTable.get((short) dev2.getLastInfo().getDeviceClass());
        if (priorityDev1 == null) {
            return (priorityDev2 == null) ? 0 : 1;
        } else {
            return (priorityDev2 == null) ? -1 : priorityDev1.compareTo(priorityDev2);
        }
    }

}
