/*
 * Collects machine state from device events, GUI status, warnings and user sessions. After each
 * real change it pushes a fresh MachineStatus snapshot to every registered listener. The mutators
 * and the session close callback all lock the Machine instance, so listeners are called
 * synchronously while that lock is held. Device states are deduplicated per device class, GUI
 * status by equals and the warning by value. Session open and close always notify.
 */
package pro.obvarel.daemon.app.machine;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.model.point.status.GuiStatus;

import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.listener.DeviceStateListener;

/**
 * Состояние машины: девайсы, гуи и пользователь.
 */
public class Machine implements SessionHolder.SessionListener, DeviceStateListener {

    private final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.machine.Machine");

    /**
     * Holds the latest state per device class. The TreeMap keeps snapshots ordered by class
     * number.
     */
    private final Map<Integer, DeviceState> devices = new TreeMap<Integer, DeviceState>();

    private GuiStatus guiStatus = new GuiStatus(10);
    /**
     * Null until the first setWarning call or session event, so the first setWarning always
     * notifies.
     */
    private Boolean guiWarning;
    private boolean hasUser;

    /**
     * Because this is a HashSet, a listener added twice is notified once, and notification order
     * is unspecified.
     */
    private final Set<MachineStatusListener> listeners = new HashSet<MachineStatusListener>();

    public void addListener(MachineStatusListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("MachineStatusListener is null");
        }
        listeners.add(listener);
    }

    public synchronized void setGuiStatus(GuiStatus guiStatus) {
        if (guiStatus == null) {
            throw new IllegalArgumentException("Gui status is null");
        }
        if (!this.guiStatus.equals(guiStatus)) {
            logger.info("New gui status: {}", guiStatus);
            this.guiStatus = guiStatus;
            notifyListeners();
        }
    }

    public synchronized void setWarning(boolean warning) {
        // The null check comes first because comparing a null Boolean with a boolean would unbox
        // it and throw.
        if (guiWarning == null || guiWarning != warning) {
            logger.info("New warning: {}", warning);
            guiWarning = warning;
            notifyListeners();
        }
    }

    @Override
    public synchronized void onStateChanged(DeviceState state) {
        DeviceState lastState = devices.get(state.getDeviceClass());
        if (!state.equals(lastState)) {
            logger.info("New device state: {}", state);
            devices.put(state.getDeviceClass(), state);
            notifyListeners();
        }
    }

    @Override
    public synchronized void onSessionOpened(Session session) {
        logger.info("New session");
        hasUser = true;
        guiWarning = false;
        // Each opened session gets its own close listener, which clears the user flag and the
        // warning.
        session.addCloseListener(new SessionCompleteListener());
        notifyListeners();
    }

    private class SessionCompleteListener implements Session.SessionCloseListener {

        @Override
        public void onClose() {
            // Locks the outer Machine because close is called by the session, not through
            // Machine's synchronized methods.
            synchronized (Machine.this) {
                logger.info("Session complete");
                hasUser = false;
                guiWarning = false;
                notifyListeners();
            }
        }
    }

    private void notifyListeners() {
        logger.info("Notify status");
        // Devices are copied into a new TreeMap so that later puts do not alter snapshots already
        // handed out. The DeviceState objects themselves are shared.
        MachineStatus status = new MachineStatus(
                new TreeMap<>(devices),
                hasUser,
                guiStatus,
                guiWarning);

        listeners.forEach(l -> l.onMachineStatus(status));
    }
}
