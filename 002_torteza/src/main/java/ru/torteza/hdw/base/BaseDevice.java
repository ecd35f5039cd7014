/*
 * Common base for device drivers: it keeps the device's last state and info, passes changes on to
 * registered state, info and problem listeners, and tracks I/O outcomes. Subclasses report each
 * I/O attempt through onConnSuccess or onConnError. When a fact arrives after a 10-minute window,
 * the success and error tally decides whether the connection is unstable, and that verdict is
 * written into the top bit of the flags of every state published from then on. The sleep helpers
 * pause a worker thread between attempts, and another thread can cut the pause short with
 * notifySleep.
 */
package ru.torteza.hdw.base;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.Hardware;
import ru.torteza.hdw.dev.sensors.Sensor;
import ru.torteza.hdw.handling.DeviceInfo;
import ru.torteza.hdw.handling.DeviceInfoListener;
import ru.torteza.hdw.handling.DeviceProblemListener;
import ru.torteza.hdw.handling.DeviceState;
import ru.torteza.hdw.handling.DeviceStateListener;
import ru.torteza.hdw.handling.HdwMsg;
import ru.torteza.io.PortNotExistException;

/**
 * Базовая реализация устройства
 */
public abstract class BaseDevice implements Device {

    private DeviceId deviceId;
    private String baseDrvVersion;
    private Logger log;
    private Set<DeviceStateListener> stateListeners;
    private DeviceState state;
    private Set<DeviceInfoListener> infoListeners;
    private DeviceInfo deviceInfo;
    private Set<DeviceProblemListener> problemListeners;
    /**
     * Consecutive I/O errors since the last success, capped at 5.
     */
    private int ioErrorCount;
    private final Object sleepSync = new Object();
    private boolean sleepFlag;
    private final Random rnd = new Random();
    /**
     * Hash codes of problem messages already sent by notifyProblemOnce; entries are never removed.
     */
    private final Set<Integer> uniques = new HashSet<>();
    //
    // Управление стабильностью соединения
    private ConnStat connStat;
    /**
     * Last verdict of processConnectionState; enrichFlags reads it, so every state published
     * afterwards carries it.
     */
    private boolean unstableConn;

    public BaseDevice(DeviceId deviceId, String baseDrvVersion, Logger log) {
        if (deviceId == null) {
            throw new NullPointerException("DeviceId is null");
        }
        if (baseDrvVersion == null) {
            throw new NullPointerException("Base driver version is null");
        }
        if (log == null) {
            throw new NullPointerException("Logger is null");
        }
        this.deviceId = deviceId;
        this.baseDrvVersion = baseDrvVersion;
        this.log = log;
        infoListeners = new HashSet<>();
        stateListeners = new HashSet<>();
        problemListeners = new HashSet<>();
        // The state starts at code -6 and is never null, which updateState's equals call on the
        // current state relies on.
        state = new DeviceState(deviceId.getDeviceClass(), -6);
        connStat = new ConnStat();
    }

    /**
     * Устойчивое(по обобщению) состояние
     *
     * @return
     */
    @Override
    public final DeviceState getLastState() {
        return state;
    }

    @Override
    public boolean isOperable() {
        DeviceState ds = getLastState();
        return ds != null ? ds.isOk() : false;
    }

    @Override
    public final void addStateListener(DeviceStateListener deviceStateListener) {
        if (deviceStateListener == null) {
            throw new NullPointerException("Listener is null");
        }
        stateListeners.add(deviceStateListener);
    }

    @Override
    public final void removeStateListener(DeviceStateListener deviceStateListener) {
        if (deviceStateListener == null) {
            throw new NullPointerException("Listener is null");
        }
        stateListeners.remove(deviceStateListener);
    }

    @Override
    public final DeviceInfo getLastInfo() {
        return deviceInfo;
    }

    @Override
    public final void addDeviceProblemListener(DeviceProblemListener problemListener) {
        if (problemListener == null) {
            throw new NullPointerException("Listener is null");
        }
        problemListeners.add(problemListener);
    }

    @Override
    public final void removeDeviceProblemListener(DeviceProblemListener problemListener) {
        if (problemListener == null) {
            throw new NullPointerException("Listener is null");
        }
        problemListeners.remove(problemListener);
    }

    @Override
    public final void addDeviceInfoListener(DeviceInfoListener deviceInfoListener) {
        if (deviceInfoListener == null) {
            throw new NullPointerException("Listener is null");
        }
        infoListeners.add(deviceInfoListener);
    }

    @Override
    public final void removeDeviceInfoListener(DeviceInfoListener deviceInfoListener) {
        if (deviceInfoListener == null) {
            throw new NullPointerException("Listener is null");
        }
        infoListeners.remove(deviceInfoListener);
    }

    protected final void updateDeviceInfo(DeviceInfo deviceInfo) {
        // An empty base version leaves the driver string as it is; otherwise base "A" and driver
        // "B" become "A/B". The object passed in is changed in place before the comparison.
        if (!baseDrvVersion.isEmpty()) {
            deviceInfo.setDriver(baseDrvVersion + "/" + deviceInfo.getDriver());
        }
        // Listeners hear only about info that differs from the stored info by equals; repeating
        // identical info does nothing.
        if (this.deviceInfo == null || !this.deviceInfo.equals(deviceInfo)) {
            log.info("Update device info: " + deviceInfo);
            this.deviceInfo = deviceInfo;
            for (DeviceInfoListener dil : infoListeners) {
                dil.onDeviceInfo(deviceInfo);
            }
        }
    }

    protected final void updateState(int state) {
        // Plain state codes still pass through enrichFlags, so the instability bit always matches
        // unstableConn.
        updateState(new DeviceState(deviceId.getDeviceClass(), state, enrichFlags(0)));
    }

    protected final void updateState(int state, int flags) {
        updateState(new DeviceState(deviceId.getDeviceClass(), state, enrichFlags(flags)));
    }

    protected final void updateState(DeviceState state) {
        if (state == null) {
            throw new IllegalArgumentException("DeviceState can't be null");
        }
        // Publishes only on change; listeners run synchronously on the caller's thread, in no
        // defined order.
        if (!this.state.equals(state)) {
            log.info("Update state: " + this.state + "(" + HdwMsg.getState(this.state) + ")");
            log.info("          --> " + state + "(" + HdwMsg.getState(state) + ")");
            this.state = state;
            for (DeviceStateListener dsl : stateListeners) {
                dsl.onState(state);
            }
        }
    }

    private void processConnectionState(boolean error) {
        connStat.addFact(error);
        // The window closes only when a fact arrives after 10 minutes. At least 10 facts with one
        // success and 5% or more errors, such as 1 error in 20 facts, mark the link unstable. The
        // state is then republished and a fresh window starts.
        if (connStat.isCollectedFor(10)) {
            unstableConn = connStat.isTresholdReached(5);
            log.info("Connection stat: " + connStat + ", unstable=" + unstableConn);
            // Same code and old flags, but enrichFlags rewrites the top bit, so listeners see a
            // change only if the verdict flipped.
            updateState(state.getState(), state.getFlags());
            connStat = new ConnStat();
        }
    }

    // Старший бит флагов - признак нестабильного соединения
    private int enrichFlags(int flags) {
        // Sets bit 31 when unstable and clears it otherwise, keeping the lower 31 bits; flags 0x3
        // become 0x80000003 when unstable.
        return unstableConn ? flags | 0x80000000 : flags & 0x7fffffff;
    }

    protected final void onConnSuccess() {
        // Resetting the count lets state -2 be requested again after 5 new consecutive failures; a
        // success does not change the state itself.
        ioErrorCount = 0;
        processConnectionState(false);
    }

    protected final void onConnError(Exception ex) {
        processConnectionState(true);
        if (Hardware.ioDebugEnable()) {
            log.error("Error on i/o: ", ex);
        } else {
            log.error("Error on i/o: " + ex.getMessage());
        }
        // Once the count reaches 5 it stops, so updateState is asked for -2 only on the fifth
        // consecutive error and not on later ones.
        if (ioErrorCount < 5) {
            ioErrorCount++;
            if (ioErrorCount == 5) {
                updateState(new DeviceState(deviceId.getDeviceClass(), -2));
            }
        }
    }

    protected final void onConnErrorWithSleep(IOException ex) throws InterruptedException {
        onConnError(ex);
        // A missing port waits 5000 ms; any other I/O error waits 500 to 999 ms.
        if (ex instanceof PortNotExistException) {
            sleep(5000);
        } else {
            randomSleep(500, 500);
        }
    }

    /**
     * Попытка засыпания. Прервать - вызвать notifySleep из другого потока.
     *
     * @param timeout
     * @throws InterruptedException
     */
    protected final void sleep(int timeout) throws InterruptedException {
        checkTimeout(timeout, "Timeout");
        makeSleep(timeout);
    }

    /**
     * Случайное(квази) засыпание. Прервать - вызвать notifySleep из другого
     * потока.
     *
     * @param maxTimeout
     * @throws InterruptedException
     */
    protected final void randomSleep(int maxTimeout) throws InterruptedException {
        // A zero or negative bound is rejected. Otherwise the pause is 1 to maxTimeout ms, for
        // example 1 to 100 for 100.
        checkTimeout(maxTimeout, "MaxTimeout");
        // wait(0) ждал бы бесконечно, поэтому минимум 1 мс
        makeSleep(1 + rnd.nextInt(maxTimeout));
    }

    /**
     * Случайное(квази) засыпание. Прервать - вызвать notifySleep из другого
     * потока.
     *
     * @param constTimeout
     * @param randomTimeout
     * @throws InterruptedException
     */
    protected final void randomSleep(int constTimeout, int randomTimeout) throws InterruptedException {
        checkTimeout(constTimeout, "ConstTimeout");
        checkTimeout(randomTimeout, "RandomTimeout");
        // The pause is constTimeout plus 0 to randomTimeout-1 ms, so 500 and 500 give 500 to 999
        // ms.
        makeSleep(constTimeout + rnd.nextInt(randomTimeout));
    }

    private void makeSleep(int timeout) throws InterruptedException {
        synchronized (sleepSync) {
            if (!sleepFlag) {
                // The wait ends on timeout, notifySleep or a spurious wakeup without telling them
                // apart, and never waits again; InterruptedException propagates to the caller.
                sleepSync.wait(timeout);
            } else {
                // A notifySleep that came earlier cancels this whole sleep and is used up here.
                sleepFlag = false;
            }
        }
    }

    protected final void notifySleep() {
        synchronized (sleepSync) {
            sleepFlag = true;
            // The flag stays set even when this wakes a sleeping thread, so that thread's next
            // sleep also returns at once.
            sleepSync.notifyAll();
        }
    }

    private void checkTimeout(int timeout, String name) {
        if (timeout <= 0) {
            throw new IllegalArgumentException(name + " must be positive");
        }
    }

    protected final void notifyProblem(String msg) {
        // Null or empty messages are reported as "Unknown".
        String nMsg = (msg == null || msg.isEmpty()) ? "Unknown" : msg;
        log.error("Notify problem: " + nMsg);
        for (DeviceProblemListener dpl : problemListeners) {
            dpl.onProblem(deviceId, nMsg);
        }
    }

    protected final void notifyProblemOnce(String msg) {
        String nMsg = (msg == null || msg.isEmpty()) ? "Unknown" : msg;
        // Messages are told apart only by hash code for the object's lifetime, so a message, or
        // one with an equal hash, is sent only the first time.
        if (!uniques.contains(nMsg.hashCode())) {
            uniques.add(nMsg.hashCode());
            log.error("Notify problem once: " + nMsg);
            for (DeviceProblemListener dpl : problemListeners) {
                dpl.onProblem(deviceId, nMsg);
            }
        }
    }

    protected final void notifySensorEvent(int sensorType, int sensorId, int value) {
        // The base class returns null sensors, so events are dropped unless a subclass supplies a
        // list; every sensor matching both type and id is notified.
        if (getSensors() == null) {
            return;
        }
        for (Sensor s : getSensors()) {
            if (s.getType() == sensorType && s.getId() == sensorId) {
                s.notifyListeners(value);
            }
        }
    }

    @Override
    public DeviceId getDeviceId() {
        return deviceId;
    }

    @Override
    public UpdateApi getUpdateApi() {
        // Null means the device offers no update support unless a subclass overrides this.
        return null;
    }

    @Override
    public ArrayList<Sensor> getSensors() {
        return null;
    }

}
