package ru.torteza.hdw.base;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.ralriro.model.hardware.DeviceStateTexts;
import ru.torteza.hdw.HardwareConfig;
import ru.torteza.hdw.listener.DeviceInfoListener;
import ru.torteza.hdw.listener.DeviceStateListener;
import ru.torteza.hdw.listener.ProblemListener;
import ru.torteza.io.PortNotExistException;

/**
 * Основа для реализации различных устройств.
 */
public abstract class BaseDevice implements Device {

    private final DeviceId deviceId;
    private final String driverVersion;
    private final Logger logger;

    private final Set<DeviceStateListener> stateListeners = new HashSet<>();
    private final Set<DeviceInfoListener> infoListeners = new HashSet<>();

    /**
     * The lock guards only the notified flag and the wait on it.
     */
    private final Object lock = new Object();
    private final Random random = new Random();

    /**
     * Keyed by hash code, so two different texts with the same hash count as one problem.
     */
    private final Set<Integer> reportedProblemHashes = new HashSet<>();

    private DeviceState state;
    private DeviceInfo info;
    private Set<ProblemListener> problemListeners = new HashSet<>();

    private int errorCount;
    private boolean notified;

    public BaseDevice(DeviceId deviceId, String driverVersion, Logger logger) {
        if (deviceId == null) {
            throw new NullPointerException("DeviceId is null");
        }

        if (driverVersion == null) {
            throw new NullPointerException("Base driver version is null");
        }

        if (logger == null) {
            throw new NullPointerException("Logger is null");
        }

        this.deviceId = deviceId;
        this.driverVersion = driverVersion;
        this.logger = logger;

        // The device starts with status -6, so the first status update to any other value always
        // notifies the state listeners.
        state = new DeviceState(deviceId.getDeviceClass(), DeviceState.STATE_UNKNOWN);
    }

    /**
     * For the drivers that log through log4j: the device logs under the same logger name.
     */
    public BaseDevice(DeviceId deviceId, String driverVersion, org.apache.log4j.Logger logger) {
        this(deviceId, driverVersion, logger == null ? null : LoggerFactory.getLogger(logger.getName()));
    }

    @Override
    public final DeviceState getState() {
        return state;
    }

    @Override
    public boolean isOk() {
        DeviceState state = getState();
        return state != null ? state.isOk() : false;
    }

    /**
     * @return the last device info reported through updateInfo, or null before the first one.
     */
    public final DeviceInfo getLastInfo() {
        return info;
    }

    @Override
    public final void addStateListener(DeviceStateListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        // Listeners are kept in a HashSet: adding the same object twice registers it once, and the
        // order of notification is not defined.
        stateListeners.add(listener);
    }

    @Override
    public final void addProblemListener(ProblemListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        problemListeners.add(listener);
    }

    @Override
    public final void addInfoListener(DeviceInfoListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        infoListeners.add(listener);
    }

    /**
     * Обновляет текущую информацию об устройстве и, если она изменилась,
     * транслирует её наружу. Также очищает от мусора поля с текстом.
     *
     * @param info новая информация об устройстве
     */
    protected final void updateInfo(DeviceInfo info) {
        // The prefix is written into the caller's object before sanitizing, so passing the same
        // DeviceInfo twice prefixes it twice. A null info throws here unless driverVersion is
        // empty.
        if (!driverVersion.isEmpty()) {
            info.setDriver(driverVersion + "/" + info.getDriver());
        }
        DeviceInfo sanitized = sanitizeInfo(info);
        // Listeners hear only about real changes. A repeated identical report is logged and sent
        // nowhere.
        if (this.info == null || !this.info.equals(sanitized)) {
            logger.info("Update device info: {}", sanitized);
            this.info = sanitized;
            for (DeviceInfoListener listener : infoListeners) {
                listener.onDeviceInfoChanged(sanitized);
            }
        }
    }

    /**
     * Reports a device info filled through the setters of {@link ru.torteza.hdw.handling.DeviceInfo}
     * as {@link #updateInfo(DeviceInfo)} does. Its cash info is not carried over: none of the drivers
     * reporting through here sets one.
     */
    protected final void updateDeviceInfo(ru.torteza.hdw.handling.DeviceInfo info) {
        updateInfo(new DeviceInfo(info.getDeviceClass(), info.getDeviceType(), info.getNumber(),
                info.getVendor(), info.getModel(), info.getSerial(), info.getPort(), info.getFirmware(),
                info.getFirmware1(), info.getFirmware2(), info.getProto(), info.getInfo(), info.getDriver(),
                null, info.isHasUpdate(), info.getUpdateList(), null, null));
    }

    private static DeviceInfo sanitizeInfo(DeviceInfo info) {
        if (info == null) {
            return null;
        }
        // Only the text fields are sanitized. Driver, cash info, the update list and the other
        // values are passed on unchanged.
        return new DeviceInfo(info.getDeviceClass(), info.getDeviceType(), info.getNumber(),
                sanitize(info.getVendor()), sanitize(info.getModel()), sanitize(info.getSerial()),
                sanitize(info.getPort()), sanitize(info.getFirmware()), sanitize(info.getFirmware1()), sanitize(info.getFirmware2()),
                sanitize(info.getProto()), sanitize(info.getInfo()), info.getDriver(), info.getCashInfo(),
                info.isHasUpdate(), info.getUpdateList(), info.getValidity(), info.getPosition());
    }

    static String sanitize(String s) {
        // Null and empty strings are returned as they are.
        if (s == null || s.isEmpty()) return s;
        // convert tabs to spaces
        s = s.replaceAll("\t", " ");

        // replace unassigned and control characters (except line feed) with '?'
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int type = Character.getType(c);
            sb.append((type == Character.UNASSIGNED || type == Character.CONTROL) && c != '\n' ? '?' : c);
        }

        // Trimming comes after replacement, so spaces made from leading tabs are removed, while
        // '?' marks at the ends stay.
        return sb.toString().trim();
    }

    protected final void updateStatus(int status) {
        // Every plain status update resets the detail to 0.
        updateState(new DeviceState(deviceId.getDeviceClass(), deviceId.getNumber(), status, 0));
    }

    protected final void updateStatusDetail(int status, int statusDetail) {
        updateState(new DeviceState(deviceId.getDeviceClass(), deviceId.getNumber(), status, statusDetail));
    }

    protected final void updateState(DeviceState newState) {
        if (newState == null) {
            throw new IllegalArgumentException("DeviceState can't be null");
        }
        // Транслировать изменения только, если состояние реально изменилось.
        if (!state.equals(newState)) {
            // The old state is logged before it is replaced, so the log shows both sides of the
            // change.
            logger.info("Update state: {}({})", state, DeviceStateTexts.describeDevice(state));
            logger.info("          --> {}({})", newState, DeviceStateTexts.describeDevice(newState));

            state = newState;
            for (DeviceStateListener listener : stateListeners) {
                listener.onStateChanged(newState);
            }
        }
    }

    /**
     * Сбрасывает информацию об ошибках.
     */
    protected final void resetErrors() {
        errorCount = 0;
    }

    /**
     * Увеличивает число ошибок.
     *
     * @param e исключение вызванной ошибки.
     */
    protected final void handleError(Exception e) {
        if (HardwareConfig.isDebugMode()) {
            logger.error("Error on i/o: ", e);
        } else {
            logger.error("Error on i/o: " + e.getMessage());
        }

        // The count stops at 5. Only the fifth error since the last resetErrors changes the state,
        // and later errors only log.
        if (errorCount < 5) {
            errorCount += 1;
            if (errorCount == 5) {
                // Сообщить об острых проблемах.
                if (info == null) {
                    // A stub info with model "n/a" is published only when no real info has been
                    // reported, so listeners receive some info along with the failure state.
                    updateInfo(new DeviceInfo.DeviceInfoBuilder(getDeviceId()).withModel("n/a").withInfo("Failure stub").build());
                }
                updateState(new DeviceState(deviceId.getDeviceClass(), deviceId.getNumber(), DeviceState.STATE_IO_ERROR, 0));
            }
        }
    }

    /**
     * Регистрирует ошибку и делает паузу перед следующей попыткой.
     *
     * @param e исключение.
     * @throws InterruptedException если ожидание сна будет прервано другим потоком.
     */
    protected final void handleFailure(Exception e) throws InterruptedException {
        handleError(e);
        // A missing port waits a fixed 5000 ms, and other errors wait 500 to 999 ms. A wakeUp can
        // end either wait early.
        if (e instanceof PortNotExistException) {
            sleep(5000);
        } else {
            sleepRandom(500, 500);
        }
    }

    /**
     * Засыпаем на время чтобы не мешать всем подряд.
     *
     * @param timeout время сна.
     * @throws InterruptedException если сон был прерван.
     */
    public final void sleep(int timeout) throws InterruptedException {
        checkPositive(timeout, "Timeout");
        await(timeout);
    }

    /**
     * Засыпаем на время чтобы не мешать всем подряд.
     * Время сна складывается из константной части и случайной добавки меньше randomTimeout.
     *
     * @param constTimeout время сна константное
     * @param randomTimeout время сна рандомное
     * @throws InterruptedException если сон был прерван
     */
    public final void sleepRandom(int constTimeout, int randomTimeout) throws InterruptedException {
        checkPositive(constTimeout, "ConstTimeout");
        checkPositive(randomTimeout, "RandomTimeout");
        // nextInt(n) returns 0 to n-1, so sleepRandom(500, 500) waits between 500 and 999 ms.
        await(constTimeout + random.nextInt(randomTimeout));
    }

    /**
     * Ожидать, пока не придёт wake-up-сигнал.
     * Если он не приходит в течение timeout миллисекунд, продолжить.
     * @param timeout таймаут ожидания
     * @throws InterruptedException если ожидание было прервано
     */
    public void await(int timeout) throws InterruptedException {
        synchronized (lock) {
            // A wakeUp that came before this call is used up here, and the method returns at once
            // without waiting.
            if (!notified) {
                lock.wait(timeout);
            }
            notified = false;
        }
    }

    /**
     * Будит нить, когда она спит.
     * Если нить в этот момент не спит, следующее ожидание завершится сразу.
     */
    public final void wakeUp() {
        synchronized (lock) {
            // The flag is set before notifyAll so that a wakeUp sent while no thread is waiting is
            // not lost.
            notified = true;
            lock.notifyAll();
        }
    }

    /**
     * Проверяет, что значение положительно.
     *
     * @param value значение
     * @param name название поля для сообщения об ошибке
     */
    private void checkPositive(int value, String name) {
        if (value <= 0) {
            throw new IllegalArgumentException(name + " must be positive");
        }
    }

    /**
     * Сообщает о новой проблеме на устройстве.
     *
     * @param problem описание проблемы.
     */
    public final void notifyProblem(String problem) {
        // Null or empty text is reported as "Unknown".
        if (problem == null || problem.isEmpty()) problem = "Unknown";
        logger.error("Notify problem: {}", problem);
        for (ProblemListener listener : problemListeners) {
            listener.onProblem(deviceId, problem);
        }
    }

    /**
     * Сообщает о проблемах на устройстве единожды.
     *
     * @param problem описание проблемы.
     */
    public final void notifyProblemOnce(String problem) {
        if (problem == null || problem.isEmpty()) problem = "Unknown";
        // защита от спама
        if (!reportedProblemHashes.contains(problem.hashCode())) {
            // Hashes are never removed, so each text is reported at most once for the lifetime of
            // this object.
            reportedProblemHashes.add(problem.hashCode());

            logger.error("Notify problem once: {}", problem);
            for (ProblemListener listener : problemListeners) {
                listener.onProblem(deviceId, problem);
            }
        }
    }

    @Override
    public DeviceId getDeviceId() {
        return deviceId;
    }
}
