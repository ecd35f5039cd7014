/*
 * Carries the sum, the calculation algorithm name, the device-class priority table and the allowed
 * device classes that precalc reads. The Builder collects them, with a default algorithm of
 * "greedy" and no class restriction, and create copies its collections into a new request. The
 * public constructor stores whatever it is given.
 */
package ru.torteza.payout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.ralriro.currency.Sum;

/**
 * Запрос на выдачу. Параметр для метода PayoutFacade#precalc.
 *
 */
public class PayoutRequest {

    private final Sum sum;
    private final String algoritm;
    /**
     * Maps device class to priority; precalc sorts by it only when it is non-null and non-empty.
     */
    private final Map<Short, Integer> priorityTable;
    /**
     * Null allows every OK device; a non-null list, even an empty one, restricts devices to the
     * listed classes.
     */
    private final List<Short> availableDevices;

    public static class Builder {

        private final Map<Short, Integer> priorityTable = new HashMap<>();
        private final Sum sum;
        /**
         * Default algorithm name handed to PayoutCalculatorFactory when none is set.
         */
        private String algoritm = "greedy";
        private List<Short> availableDevices = null;

        public Builder(Sum sum) {
            this.sum = sum;
        }

        public Builder setAlgoritm(String algoritm) {
            // A null name keeps the current algorithm instead of clearing it.
            if (algoritm != null) {
                this.algoritm = algoritm;
            }
            return this;
        }

        public Builder addPriority(short deviceClass, int priority) {
            // A repeated device class overwrites its earlier priority.
            priorityTable.put(deviceClass, priority);
            return this;
        }

        public Builder setPriorityTable(Map<Short, Integer> priorityTable) {
            // Replaces the whole table; passing null leaves it empty, which precalc treats as no
            // priority sorting.
            this.priorityTable.clear();
            if (priorityTable != null) {
                this.priorityTable.putAll(priorityTable);
            }
            return this;
        }

        public Builder setAvailableDevices(List<Short> availableDevices) {
            // The list is copied, and a null argument makes the ArrayList constructor throw
            // NullPointerException, so this call cannot reset the builder to no restriction.
            this.availableDevices = new ArrayList<>(availableDevices);
            return this;
        }

        public Builder addAvailableDevice(Short deviceClass) {
            // The list is created on the first add, which switches the request from no restriction
            // to listed classes only.
            if (availableDevices == null) {
                availableDevices = new ArrayList<>();
            }
            availableDevices.add(deviceClass);
            return this;
        }

        public PayoutRequest create() {
            // The builder's own map and list are copied, so later builder calls
            // do not change requests already created.
            return new PayoutRequest(sum, algoritm, new HashMap<>(priorityTable),
                    availableDevices == null ? null : new ArrayList<>(availableDevices));
        }
    }

    /**
     * Конструктор.
     *
     * @param sum сумма выдачи
     * @param algoritm алгоритм расчета
     * @param priorityTable приоритеты использования диспенсеров (тип диспенсера : приоритет), 
     * см. DeviceInfo#getDeviceClass, PayoutPriority (может быть null)
     * @param availableDevices массив с разрешенными классами диспенсеров (допустимо null)
     */
    public PayoutRequest(Sum sum, String algoritm, Map<Short, Integer> priorityTable, List<Short> availableDevices) {
        // Collections are stored as passed, so later changes by the caller show through the
        // getters.
        this.sum = sum;
        this.algoritm = algoritm;
        this.priorityTable = priorityTable;
        this.availableDevices = availableDevices;
    }

    public Sum getSum() {
        return sum;
    }

    public String getAlgoritm() {
        return algoritm;
    }

    public Map<Short, Integer> getPriorityTable() {
        return priorityTable;
    }

    public List<Short> getAvailableDevices() {
        return availableDevices;
    }

    @Override
    public String toString() {
        return "PayoutRequest{"
                + "sum=" + sum
                + ", algoritm=" + algoritm
                + ", priorityTable=" + priorityTable
                + ", availableDevices=" + availableDevices + '}';
    }
}
