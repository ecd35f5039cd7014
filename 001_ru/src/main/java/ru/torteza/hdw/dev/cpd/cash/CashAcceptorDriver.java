/*
 * Base for cash-acceptor drivers. One worker thread runs the subclass's work() loop, while callers
 * drive an enable, disable, waitSafe cycle around a CashInOperation. enable stores the operation,
 * registers this driver as its completion listener and queues a CashInContext for the loop. In the
 * loop, subclasses turn note codes into denominations with parseDenomination or loadTable, check
 * them with isAcceptable and record them with stackDenomination, which credits both the operation
 * and the persistent box counts. operationLock guards enabled and operation, and safeLock carries
 * the safe-state handshake between setSafe and waitSafe.
 */
package ru.torteza.hdw.dev.cpd.cash;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;

import ru.ralriro.currency.CashProfileException;
import ru.ralriro.currency.CurrencyFormatter;
import ru.ralriro.currency.CurrencyRegistry;
import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.WrongNominalException;
import ru.ralriro.model.hardware.BoxId;
import ru.ralriro.model.hardware.BoxInfo;
import ru.ralriro.model.hardware.CashInfo;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.dev.cashacc.CashInFinishListener;
import ru.torteza.hdw.dev.cashacc.CashInOperation;
import ru.torteza.hdw.dev.cashacc.CashInStepListener;
import ru.torteza.hdw.dev.cpd.CashDescriptor;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashInContext;
import ru.torteza.hdw.dev.cpd.CashInDevice;
import ru.torteza.hdw.dev.cpd.CashInModule;
import ru.torteza.hdw.dev.cpd.DenominationListener;
import ru.torteza.hdw.dev.cpd.DriverControl;
import ru.torteza.hdw.dev.cpd.SimpleCashInfo;
import ru.torteza.storage.cash.BaseBox;
import ru.torteza.storage.cash.Box;
import ru.torteza.storage.cash.BoxGroup;
import ru.torteza.storage.cash.BoxGroup2;
import ru.torteza.storage.cash.StoreCore;
import ru.torteza.storage.io.Serializator;

public abstract class CashAcceptorDriver extends BaseDevice
        implements Runnable, CashInFinishListener, CashInModule,
        CashInDevice, CashDriver {

    private final DeviceId deviceId;
    private final List<Thread> threads;
    /**
     * Guards enabled and operation between callers and the worker thread; enable, disable,
     * waitSafe, isAcceptable and stackDenomination take it.
     */
    private final Object operationLock = new Object();
    /**
     * Monitor for the safe handshake: setSafe notifies on it and waitSafe waits on it.
     */
    private final Object safeLock = new Object();
    private final Set<CashInStepListener> listeners;
    private final Set<DenominationListener> denominationListeners = new HashSet<>();
    private boolean enabled;
    /**
     * Set to true by the constructor and by enable, otherwise changed through setSafe; waitSafe
     * waits while it is false.
     */
    private boolean safe;
    private long lastStateTime;
    /**
     * Set by onFinish and cleared by consumeKeeperChange, so each completion is seen once.
     */
    private boolean keeperChanged;
    /**
     * Time of the last event 1 in milliseconds, which stackDenomination compares against for the
     * fraud check.
     */
    private long lastStackTime;
    protected BoxGroup storage;
    private CashInOperation operation;
    private CashDescriptor cashInfo = new SimpleCashInfo();

    /**
     * enable adds one CashInContext per operation here for the worker loop.
     */
    protected BlockingQueue<CashInContext> queue = new LinkedBlockingDeque<>();

    protected final Logger driverLogger;

    public CashAcceptorDriver(DeviceId deviceId, Serializator serializator, Logger logger) {
        super(deviceId, "c7.1.8", logger);
        this.deviceId = deviceId;
        driverLogger = logger;
        threads = new LinkedList<>();
        // The worker thread runs this driver's run(). It is created but not started here, and
        // callers reach it through getThreads.
        threads.add(new Thread(this, "drv(" + deviceId.getType() + ")"));
        listeners = new HashSet<>();
        safe = true;
        // createStorage can be overridden and runs from the constructor, so an override runs
        // before the subclass's field initializers.
        storage = createStorage(serializator);
    }

    @Override
    public DriverControl getDriverControl() {
        return null;
    }

    /**
     * Default storage: a single box, titled after the device id and persisted through the given
     * serializator.
     */
    protected BoxGroup createStorage(Serializator serializator) {
        String title = getDeviceId().toString();
        StoreCore store = new StoreCore(serializator, title);
        Box[] boxes = {createBox(store)};
        return new BoxGroup(title, boxes, store);
    }

    protected final Box createBox(StoreCore store) {
        // The box flags are 0xd combined with 64 unless the device class is 3: class 3 gives 13,
        // and any other class gives 77.
        return new BaseBox(0,
                new BoxInfo(
                        0,
                        getBoxType(),
                        0xd
                        | (getDeviceId().getDeviceClass() == 3
                        ? 0 : 64)
                ), store, null);
    }

    protected abstract int getBoxType();

    @Override
    public CashInDevice getDevice() {
        return this;
    }

    protected void setCashInfo(CashDescriptor info) {
        // Rejecting null keeps cashInfo non-null.
        if (info == null) {
            throw new IllegalArgumentException("CashInfo is null");
        }
        driverLogger.info("New cash info: {}", info);
        cashInfo = info;
    }

    @Override
    public CashInModule getCashIn() {
        return this;
    }

    @Override
    public BoxGroup2 getStorage() {
        return storage;
    }

    @Override
    public void enable(CashInOperation op) {
        if (op == null) {
            throw new NullPointerException("CashInOperation is null");
        }
        // Runs outside the lock and throws while a previous operation is still attached, that is,
        // until waitSafe has detached the operation from the last enable.
        checkNotActive();
        driverLogger.info("========================================================{}", op.getToken() != null ? op.getToken() : "");
        safe = true;
        synchronized (operationLock) {
            // Checked under the lock, so of two concurrent enables only one passes and the other
            // gets IllegalStateException.
            if (enabled) {
                throw new IllegalStateException("Device already enabled");
            }
            enabled = true;
            operation = op;
            // As the completion listener, this driver has its onFinish called when the operation
            // finishes, which flags a keeper change.
            op.setCompletionListener(this);
            queue.add(new CashInContext(op));
            wakeUp();
        }
        notifyEvent(0);
        updateStateTime();
        driverLogger.info("Enable done");
    }

    @Override
    public void disable() {
        driverLogger.info("Disable device");
        synchronized (operationLock) {
            // Only clears the flag. The operation stays attached until waitSafe, so
            // stackDenomination still credits notes stacked in between.
            enabled = false;
            updateStateTime();
        }
        wakeUp();
        driverLogger.info("Disable done");
    }

    @Override
    public void waitSafe() throws InterruptedException {
        // Must come after disable; calling it while enabled throws IllegalStateException.
        if (enabled) {
            throw new IllegalStateException("Wrong state, cash acceptor must be disabled");
        }
        driverLogger.info("Wait safe state");
        synchronized (safeLock) {
            if (!safe) {
                // A single wait of at most 4000 ms, cut short by setSafe's notifyAll; it does not
                // loop, so safe is checked again below.
                safeLock.wait(4000);
            }
        }
        updateStateTime();
        // A timeout only reports a problem; the operation is detached either way.
        if (!safe) {
            notifyProblem("Safe state not appear");
        }

        synchronized (operationLock) {
            if (operation != null) {
                // Detaching allows the next enable and stops this operation from calling onFinish
                // later.
                operation.removeCompletionListener(this);
            }
            operation = null;
        }
        driverLogger.info("Wait safe done");
    }

    @Override
    public final List<Thread> getThreads() {
        return threads;
    }

    protected void notifyFraud(CashInOperation.FraudMarker marker) {
        notifyProblem("Notify fraud, markerId: " + marker);
        // The problem is reported even without an attached operation; only the fraud report needs
        // one.
        if (operation != null) {
            operation.reportFraud(marker);
        }
    }

    protected void notifyEvent(int event) {
        // Event 1 stamps lastStackTime, which the next stackDenomination uses for its fraud
        // interval.
        if (event == 1) {
            lastStackTime = System.currentTimeMillis();
        }
        driverLogger.info("Notify event: {}", event);
        for (CashInStepListener listener : listeners) {
            listener.onStep(event);
        }
    }

    protected void setSafe(boolean safe) {
        // Only a real change notifies, so repeated calls with the same value do not wake waitSafe.
        if (this.safe != safe) {
            driverLogger.info("Safe changed: {}", safe);
            this.safe = safe;
            synchronized (safeLock) {
                safeLock.notifyAll();
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void run() {
        driverLogger.info("Start cash acceptor driver");
        driverLogger.info("Driver: {}, number: {}", deviceId.getType(),
                deviceId.getNumber());
        logStorage(storage);
        updateStateTime();
        try {
            work();
        } catch (InterruptedException ex) {
            // Interruption ends the loop and restores the thread's interrupt flag.
            Thread.currentThread().interrupt();
        } catch (Throwable ex) {
            driverLogger.error("Unknown error", ex);
            // Any other failure, Errors included, is logged and the device state is set to a
            // common error.
            updateStatus(DeviceState.STATE_COMMON_ERROR);
        }
        // Runs after a normal return and after either catch.
        onStop();
        driverLogger.info("Stop thread");
    }

    protected void logStorage(BoxGroup2 storage) {
        driverLogger.info("Store title: {}, box count: {}", storage.getTitle(),
                storage.getBoxes().length);
        for (Box bx : storage.getBoxes()) {
            driverLogger.info("    " + bx);
            Map<Denomination, Integer> counts = bx.getCounts();
            if (!counts.isEmpty()) {
                for (Map.Entry<Denomination, Integer> entry : counts.entrySet()) {
                    driverLogger.info("        {}, count: {}",
                            CurrencyFormatter.formatDenomination(entry.getKey()), entry.getValue());
                }
            } else {
                driverLogger.info("        Empty");
            }
        }
        driverLogger.info("========================================================");
    }

    protected void onStop() {
    }

    protected Denomination parseDenomination(String currency, int noteId) {
        // Looks up with type 0. parseAltDenomination(currency, noteId) is the same lookup with
        // type 1, not the fallback overload.
        return parseDenomination(currency, noteId, 0);
    }

    protected Denomination parseAltDenomination(String currency, int noteId) {
        return parseDenomination(currency, noteId, 1);
    }

    /**
     * Returns null after reporting through notifyProblemOnce when the registry rejects the note or
     * the currency; isAcceptable turns that null into a rejection with event 8.
     */
    protected Denomination parseDenomination(String currency, int noteId, int type) {
        try {
            return CurrencyRegistry.getDenomination(currency, noteId, type);
        } catch (WrongNominalException ex) {
            reportUnknownNominal(currency, noteId);
        } catch (CashProfileException ex) {
            reportUnknownCurrency(currency);
        }
        return null;
    }

   protected Denomination parseAltDenomination(String currency, int noteId, int type) {
        try {
            // Same contract as parseDenomination, but resolved through the registry's fallback
            // lookup.
            return CurrencyRegistry.getDenominationFallback(currency, noteId, type);
        } catch (WrongNominalException ex) {
            reportUnknownNominal(currency, noteId);
        } catch (CashProfileException ex) {
            reportUnknownCurrency(currency);
        }
        return null;
    }

    private void reportUnknownCurrency(String currency) {
        notifyProblemOnce("Unknown currency: " + currency);
    }

    private void reportUnknownNominal(String currency, int noteId) {
        notifyProblemOnce("Unknown nominal " + noteId + " for currency: " + currency);
    }

    protected boolean isAcceptable(Denomination denom) {
        // Checks run in this order under operationLock, and the first failure wins: disabled
        // device, null denomination, a currency other than the operation's, then the operation's
        // own accepts. Each rejection logs and sends event 8.
        synchronized (operationLock) {
            if (!enabled) {
                driverLogger.info("Device disable, reject");
                notifyEvent(8);
                return false;
            }
            if (denom == null) {
                driverLogger.info("Denomination is not found, reject");
                notifyEvent(8);
                return false;
            }

            if (!denom.getNominal().getCurrency().equals(operation.getCurrency())) {
                driverLogger.info("Wrong currency, expect={}, obtained={}", operation.getCurrency(),
                        denom.getNominal().getCurrency());
                notifyEvent(8);
                return false;
            }

            if (!operation.accepts(denom)) {
                driverLogger.info("Denomination reject by cashInOperation: {}", denom);
                notifyEvent(8);
                return false;
            }
        }
        return true;
    }

    protected void stackDenomination(Denomination denom) {
        stackDenomination(denom, 0);
    }

    protected void stackDenomination(Denomination denom, int boxNum) {
        // Denominations that match the device class are counted here; the rest go to
        // denominationListeners, or are reported as a problem when there are none.
        if (isMatchingType(denom)) {
            long timeout = getFraudTimeout();
            // A stack less than getFraudTimeout() ms after the last event 1 reports FAKE_HARDWARE.
            // For example, 1000 ms with the default 1800 reports it. The note is still recorded,
            // and a timeout of 0 or less disables the check.
            if ((timeout > 0)
                    && (System.currentTimeMillis() - lastStackTime < timeout)) {
                notifyFraud(CashInOperation.FraudMarker.FAKE_HARDWARE);
            }

            driverLogger.info("Stack: {}, to={}", denom, boxNum);
            synchronized (operationLock) {
                // Credits the attached operation under a BoxId built from device class, device
                // number and boxNum. Without an operation, the note is reported as lost, together
                // with the time since the last state change.
                if (operation != null) {
                    BoxId boxId = new BoxId(getDeviceId().getDeviceClass(),
                            getDeviceId().getNumber(), boxNum);
                    operation.recordBox(boxId, denom);
                } else {
                    notifyProblem("Lost " + denom + ", from disable: " + elapsedSinceState());
                }
            }
            // Persistent counts are updated for every matching note, even one no operation took.
            // boxNum must index storage.getBoxes(), and the default storage has only box 0.
            storage.getStoreData().addCounts(storage.getBoxes()[boxNum], denom, 1);
        } else {
            if (!denominationListeners.isEmpty()) {
                driverLogger.info("Notify extra denomination: {}", denom);
                for (DenominationListener listener : denominationListeners) {
                    listener.notifyDenomination(denom);
                }
            } else {
                notifyProblem("Can't process external " + CurrencyFormatter.formatDenomination(denom));
            }
        }
    }

    /**
     * Стакаемые типы должны совпадать с типом устройства, остальные должны
     * обрабатываться отдельно
     */
    protected boolean isMatchingType(Denomination denom) {
        // Device class 3 takes denomination type 0 and class 4 takes type 1. Any other class
        // matches nothing, so every note takes the extra path.
        return (getDeviceId().getDeviceClass() == 3
                && denom.getType() == 0)
                || (getDeviceId().getDeviceClass() == 4
                && denom.getType() == 1);
    }

    /**
     * Returns null and reports through notifyProblemOnce when no operation is attached.
     */
    protected String getCurrency() {
        if (operation != null) {
            return operation.getCurrency();
        }
        notifyProblemOnce("Illegal state on request currency");
        return null;
    }

    /**
     * Box infos keyed by box id, for the CashInfo that describe builds.
     */
    protected Map<Integer, BoxInfo> getBoxInfos() {
        Map<Integer, BoxInfo> infos = new HashMap<>();
        for (Box box : storage.getBoxes()) {
            infos.put(box.getBoxId(), box.getBoxInfo());
        }
        return infos;
    }

    public DeviceInfo.DeviceInfoBuilder describe(String vendor, String driverVersion,
            String protoVersion, CashDescriptor cashInfo) {
        // Stores the descriptor first, so a null one throws IllegalArgumentException before
        // anything is built; the caller finishes the returned builder.
        setCashInfo(cashInfo);
        CashInfo ci = new CashInfo(cashInfo.getCurrencies(), cashInfo.getDenominations(), getBoxInfos());

        return new DeviceInfo.DeviceInfoBuilder(deviceId.getDeviceClass(), deviceId.getType())
                .withVendor(vendor)
                .withDriver(driverVersion).withProto(protoVersion).withCashInfo(ci);
    }

    @Override
    public void onFinish() {
        keeperChanged = true;
    }

    /**
     * Test-and-clear: returns true once per onFinish, then false until the next one.
     */
    protected boolean consumeKeeperChange() {
        if (keeperChanged) {
            driverLogger.info("Keeper change");
            keeperChanged = false;
            return true;
        }
        return false;
    }

    protected final Map<Integer, Denomination> loadTable(String currency) {
        Map<Integer, Denomination> table = new TreeMap<>();
        InputStream stream = null;
        // Class.getResourceAsStream resolves this name relative to the concrete driver class's
        // package, for example table_RUB.properties next to that class.
        String name = "table_" + currency + ".properties";
        try {
            stream = this.getClass().getResourceAsStream(name);
            if (stream != null) {
                Properties props = new Properties();
                props.load(stream);
                for (String key : props.stringPropertyNames()) {
                    String nominal = props.getProperty(key);
                    try {
                        int read = Integer.parseInt(key);
                        int val = Integer.parseInt(nominal);
                        Denomination note = CurrencyRegistry.getNote(currency, val);
                        table.put(read, note);
                    } catch (Exception ex) {
                        notifyProblemOnce("Error on parse " + name + ": " + ex.getMessage());
                    }
                }
            } else {
                // A missing resource gives an empty table and is only logged as an error.
                driverLogger.error("Resource is not found: {}", name);
            }
        } catch (IOException ex) {
            notifyProblemOnce("Error on parse " + name + ": " + ex.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                }
            }
        }
        driverLogger.info("Table: ");
        // The TreeMap logs entries in ascending key order.
        for (Map.Entry<Integer, Denomination> entry : table.entrySet()) {
            driverLogger.info("    {}->{}", entry.getKey(), entry.getValue());
        }
        driverLogger.info("--");
        return table;
    }

    protected void handleError(IOException ex) throws InterruptedException {
        // Marking the device safe before handling the failure releases a waiting waitSafe instead
        // of letting it time out.
        setSafe(true);
        handleFailure(ex);
    }

    protected abstract void work() throws InterruptedException;

    /**
     * Minimum gap in milliseconds between stacks before fraud is reported. Subclasses can override
     * it, and 0 or less disables the check.
     */
    protected long getFraudTimeout() {
        return 1800;
    }

    protected void updateStateTime() {
        lastStateTime = System.currentTimeMillis();
    }

    private String elapsedSinceState() {
        // Milliseconds since the last updateStateTime, shown in seconds with two decimals: 1234 ms
        // gives 1.23 s, with the default locale's decimal separator.
        long elapsed = System.currentTimeMillis() - lastStateTime;
        return String.format("%.2f s", elapsed * 1.0 / 1000);
    }

    private void checkNotActive() {
        // An attached operation means the last enable was not yet followed by waitSafe.
        if (operation != null) {
            throw new IllegalStateException("CashInModule is active");
        }
    }

}
