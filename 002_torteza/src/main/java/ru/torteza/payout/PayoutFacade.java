/*
 * Plans and runs cash payouts across registered dispensers. Devices are registered into a static
 * map keyed by priority value; precalc takes the usable devices in ascending key order, optionally
 * re-sorts them by the request's priority table, and lets a calculator cover as much of the
 * outstanding sum as each device can. The resulting per-device plan is wrapped in a PayoutImpl,
 * whose makePayout sends it to one dispenser directly or to a cascade across several.
 * allAvailableDenominations reads the same registry to report which notes all usable devices hold.
 */
package ru.torteza.payout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Sum;
import ru.ralriro.currency.CurrencyFormatter;
import ru.ralriro.model.hardware.BoxInfo;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.hdw.dev.cashdisp.CashDispenser;
import ru.torteza.hdw.dev.cashdisp.PayoutBySetOperation;
import ru.torteza.hdw.dev.cashdisp.PayoutException;
import ru.torteza.payout.alg.BasePayoutCalculator;
import ru.torteza.payout.alg.PayoutCalculatorFactory;
import ru.torteza.payout.alg.Restriction;
import ru.torteza.storage.cash.Box;
import ru.torteza.storage.cash.Store;

/**
 * Фасад для управления выдачей денеги. Каждое устройство выдачи перед началом работы должно произвести
 * регистрацию в фасаде выдачи. Расчет выдачи производиться с помощью метода precalc.
 *
 */
public final class PayoutFacade {

    private static final Logger log = Logger.getLogger(PayoutFacade.class);

    /**
     * Registry of dispensers by priority value; TreeMap iterates keys in ascending order, so a
     * device registered with 0 (HIGHEST) is tried before one with 80 (LOWEST), and devices with
     * the same value keep registration order in their list.
     */
    private static final Map<Integer, List<CashDispenser>> DEVICES = new TreeMap<>();

    private PayoutFacade() {
    }

    /**
     * Зарегистрировать устройство.
     *
     * @param device устройство для регистрации
     * @param priority приоритет. Определяет очередность использования данного устройства при выдачи денег.
     *
     * @see PayoutPriority
     */
    public static void registerDevice(CashDispenser device, int priority) {
        if (device == null) {
            throw new IllegalArgumentException("Device is null");
        }
        log.info("Register payout device: " + device.getDeviceId() + ", priority: " + priority);
        // A list for each priority value is created on first use; registering the same device
        // twice adds it twice, so precalc would offer it twice.
        List<CashDispenser> list = DEVICES.get(priority);
        if (list == null) {
            list = new ArrayList<>();
            DEVICES.put(priority, list);
        }
        list.add(device);
    }

    /**
     * Убрать устройство из списка выдающих.
     *
     * @param device выдающее устройство.
     */
    public static void unregisterDevice(CashDispenser device) {
        // Only the first occurrence found is removed, scanning buckets from the lowest priority
        // value; a bucket left empty stays in the map.
        for (List<CashDispenser> list : DEVICES.values()) {
            if (list.remove(device)) {
                return;
            }
        }
    }

    /**
     * Произвести расчет очередности выдачи с помошью зарегистрированных диспенсеров.
     *
     * @param request параметр для расчета.
     * @return результат расчета.
     */
    public static Payout precalc(PayoutRequest request) {
        Map<CashDispenser, DenominationSet> result = new LinkedHashMap<>();

        // The remainder starts as a copy of the requested sum and shrinks as devices take parts of
        // it.
        String currency = request.getSum().getCurrency();
        Sum sum = new Sum(request.getSum().getValue(), currency);

        BasePayoutCalculator payoutCalculator = PayoutCalculatorFactory.create(request.getAlgoritm());
        // Each device gets one calculator pass over its own available notes, limited by its
        // per-box dispense count, for the value still outstanding; for example, with 5000
        // requested and a first device that can cover 3000, the second device is asked for 2000.
        for (CashDispenser device : getSortedAvailableDevices(DEVICES, request)) {
            DenominationSet resultSet = payoutCalculator.calculate(getAvailableDenomination(device, currency),
                    new Restriction(device.getDescriptor().getBoxDispenseCount()),
                    (int) sum.getValue());
            // Devices that yield an empty set are left out of the plan; the LinkedHashMap keeps
            // the plan in the order the devices were tried, which the cascade in makePayout
            // follows.
            if (!resultSet.isEmpty()) {
                result.put(device, resultSet);
                sum = sum.sub(resultSet.getTotal(currency));
            }
            // The loop stops as soon as the sum is covered; if the devices run out first, the plan
            // covers less and the shortfall shows in getDifference.
            if (sum.isEmpty()) {
                break;
            }
        }

        // The original requested sum, not the remainder, is stored so the payout can compare it
        // with what the plan covers.
        return new PayoutImpl(request.getSum(), result);
    }

    /**
     * Получить отсортированный список доступных разрешенных для выдачи устройств.
     *
     * @param devices зарегистрированные устройства
     * @param request параметры использования диспенсеров
     * @return список устройств
     */
    private static Iterable<CashDispenser> getSortedAvailableDevices(Map<Integer, List<CashDispenser>> devices,
                                                                     PayoutRequest request) {
        // В порядке приоритета регистрации.
        List<CashDispenser> resultList = new ArrayList<>();
        // Devices that are not OK or whose class is not allowed by the request are skipped; the
        // list starts in registration priority order.
        for (List<CashDispenser> list : devices.values()) {
            for (CashDispenser dev : list) {
                if (isAvalableDevice(dev, request.getAvailableDevices())) {
                    resultList.add(dev);
                }
            }
        }

        // В соответсвии с таблицей приоритетов.
        Map<Short, Integer> priorityTable = request.getPriorityTable();
        // Collections.sort is stable, so devices the comparator ranks equal keep their
        // registration priority order; with no table that order is used as is.
        if (priorityTable != null && !priorityTable.isEmpty()) {
            Collections.sort(resultList, new DevicePriorityComparator(priorityTable));
            return resultList;
        } else {
            return resultList;
        }
    }

    /**
     * Получить все номиналы и их кол-во доступные с устройства.
     *
     * @param device устройство
     * @param currency валюта
     * @return результат (номинал : кол-во)
     */
    private static Map<Denomination, Integer> getAvailableDenomination(CashDispenser device, String currency) {
        Map<Denomination, Integer> available = new HashMap<>();
        Store store = device.getStore();

        // Per-box cap: each box contributes at most this many notes of a denomination.
        int max = device.getDescriptor().getBoxDispenseCount();

        for (Box box : store.getBoxes()) {
            // A box with no physical box, or with one that is not operable, contributes nothing.
            if (box.getPhysicalBox() != null && box.getPhysicalBox().isOpearable()) {
                for (Map.Entry<Denomination, Integer> entry : box.getCounts().entrySet()) {
                    Denomination den = entry.getKey();
                    Integer count = entry.getValue();
                    if (den.isCurrencyMatch(currency)) {
                        // Counts are capped per box and then summed over boxes; with a cap of 40,
                        // boxes holding 100 and 30 of the same note give 40 + 30 = 70.
                        int acceptable = Math.min(count, max);
                        Integer cnt = available.get(den);
                        available.put(den, acceptable + (cnt == null ? 0 : cnt));
                    }
                }
            }
        }

        return available;
    }

    /**
     * Получить все доступные с устройств номиналы.
     *
     * @return номиналы доступные на всех устройствах.
     */
    public static DenominationSet allAvailableDenominations() {
        // Unlike precalc, this counts every registered device that reports OK, with no class
        // filter and no per-box cap.
        DenominationSet available = new DenominationSet();
        for (List<CashDispenser> list : DEVICES.values()) {
            for (CashDispenser device : list) {
                if (device.isOk()) {
                    Store store = device.getStore();
                    for (Box box : store.getBoxes()) {
                        // Only TYPE_DISP_MAIN boxes are counted here, unlike getAvailableDenomination,
                        // which takes boxes of any type.
                        if (box.getBoxInfo().getType() == BoxInfo.TYPE_DISP_MAIN &&
                                box.getPhysicalBox() != null &&
                                box.getPhysicalBox().isOpearable()) {
                            available.add(box.getCounts());
                        }

                    }
                }
            }
        }
        return available;
    }

    /**
     * Определить, является ли данное устройство доступным для использования.
     *
     * @param device диспенсер
     * @param availableDevices массив разрешенных классов
     * @return true если устройство разрешено, false иначе
     */
    private static boolean isAvalableDevice(CashDispenser device, List<Short> availableDevices) {
        // A null list means no class restriction; a non-null empty list allows no device at all.
        if (availableDevices != null) {
            DeviceInfo lastInfo = device.getLastInfo();
            // A device with no last info cannot be matched to a class and is excluded.
            boolean contains = lastInfo == null ? false : availableDevices.contains((short) lastInfo.getDeviceClass());
            return contains && device.isOk();
        } else {
            return device.isOk();
        }
    }

    /**
     * Исполнитель выдачи.
     */
    private static class PayoutImpl implements Payout {

        /**
         * Guards makePayout so that a planned payout is started at most once.
         */
        private volatile boolean alreadyUse = false;
        private final Map<CashDispenser, DenominationSet> distributionMap;
        private final DenominationSet denominationSet;
        private final Sum requestedSum;

        public PayoutImpl(Sum requestedSum, Map<CashDispenser, DenominationSet> distributionMap) {
            this.requestedSum = requestedSum;
            this.distributionMap = distributionMap;
            // The total set is computed once here, so getCounts and getPossibleSum read the same
            // totals for the whole plan.
            this.denominationSet = calcTotalDenominationSet(distributionMap);
        }

        private static DenominationSet calcTotalDenominationSet(Map<CashDispenser, DenominationSet> distributionMap) {
            DenominationSet totalSet = new DenominationSet();
            for (DenominationSet set : distributionMap.values()) {
                totalSet.add(set);
            }
            return totalSet;
        }

        @Override
        public DenominationSet getCounts() {
            return denominationSet;
        }

        @Override
        public Sum getRequestedSum() {
            return requestedSum;
        }

        @Override
        public Sum getDifference() {
            // For example, 5000 requested with a plan covering 4500 gives a difference of 500.
            return requestedSum.sub(getPossibleSum());
        }

        @Override
        public Sum getPossibleSum() {
            return getCounts().getTotal(requestedSum.getCurrency());
        }

        @Override
        public void makePayout(PayoutListener listener) throws PayoutException {
            if (alreadyUse) {
                throw new IllegalStateException("Method was used");
            }
            alreadyUse = true;
            // With a single device the plan goes straight to its payout operation; the adapter
            // receives the requested and possible sums and the device id so it can report through
            // the listener.
            if (distributionMap.size() == 1) {
                log.info("Make simple payout");
                Map.Entry<CashDispenser, DenominationSet> entry = distributionMap.entrySet().iterator().next();
                CashDispenser disp = entry.getKey();
                log.info("Call hdw payout");
                disp.payout(new PayoutBySetOperation(entry.getValue(),
                        new PayoutAdapter(requestedSum, getPossibleSum(), listener, disp.getDeviceId())));
                log.info("Done");
            } else {
                log.info("Make complex payout");
                // Every other plan size, an empty one included, goes through CascadeOperation;
                // tasks keep the plan's order, so devices dispense in the order precalc tried
                // them.
                Deque<CascadePayoutTask> tasks = new LinkedList<>();
                for (Map.Entry<CashDispenser, DenominationSet> entry : distributionMap.entrySet()) {
                    log.info("    Process " + entry.getKey().getDeviceId() + "->" + entry.getValue());
                    // Empty sets are not queued as tasks.
                    if (!entry.getValue().isEmpty()) {
                        log.info("        Add");
                        tasks.add(new CascadePayoutTask(entry.getKey(), entry.getValue()));
                    } else {
                        log.info("        Skip");
                    }
                }
                CascadeOperation co = new CascadeOperation(requestedSum, getPossibleSum(), tasks, listener);
                co.start();
            }
        }

        @Override
        public String toString() {
            return "PayoutImpl{" +
                    ", distributionMap=" + distributionMap +
                    ", denominationSet=" + denominationSet +
                    ", requestedSum=" + CurrencyFormatter.format(requestedSum) +
                    '}';
        }
    }
}
