/*
 * Attaches three listeners to a hardware Device. Info and state changes are handed to the storage
 * visitor, and problem reports go to the error tracker. One kind of problem also requests a
 * software restart through the SafeReboot held by Services, which must be registered before such a
 * problem arrives. The storage given to the bridge is reused by every listener it creates.
 */
package pro.obvarel.daemon.app;

import java.util.Locale;

import pro.obvarel.daemon.Services;
import pro.obvarel.storage.StorageVisitor;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.daemon.reboot.ActionCause;
import ru.torteza.daemon.reboot.ExitAction;
import ru.torteza.daemon.reboot.ExitCode;
import ru.torteza.hdw.base.Device;

class DeviceEventBridge {

    private StorageVisitor storage;

    public DeviceEventBridge(StorageVisitor storage) {
        if (storage == null) {
            throw new IllegalArgumentException("Storage is null");
        }
        this.storage = storage;
    }

    public void registerListeners(Device device) {
        // Each call creates fresh listener instances that all share the bridge's storage.
        device.addInfoListener(new DeviceInfoListener(storage));
        device.addStateListener(new DeviceStateListener(storage));
        device.addProblemListener(new HidFaultListener());
    }

    class DeviceInfoListener implements ru.torteza.hdw.listener.DeviceInfoListener {

        private StorageVisitor storage;

        public DeviceInfoListener(StorageVisitor storage) {
            if (storage == null) {
                throw new IllegalArgumentException("Storage is null");
            }
            this.storage = storage;
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
            storage.visit(deviceInfo);
        }
    }

    class DeviceStateListener implements ru.torteza.hdw.listener.DeviceStateListener {

        private final StorageVisitor storage;

        public DeviceStateListener(StorageVisitor storage) {
            if (storage == null) {
                throw new IllegalArgumentException("Storage is null");
            }
            this.storage = storage;
        }

        @Override
        public void onStateChanged(DeviceState state) {
            storage.visit(state);
        }
    }

    class HidFaultListener implements ru.torteza.hdw.listener.ProblemListener {

        @Override
        public void onProblem(DeviceId deviceId, String message) {
            // Every problem is reported, whether or not it then leads to a restart.
            ErrorTracker.reportOnce("" + deviceId.toString() + "->" + message);
            // A restart needs all three conditions: device class 10, type exactly hid, and a
            // message containing null in any letter case. Locale.ENGLISH keeps the lower-casing
            // independent of the default locale. Example: the message Read returned NULL matches.
            if (deviceId.getDeviceClass() == 10
                    && "hid".equals(deviceId.getType())
                    && message != null && message.toLowerCase(Locale.ENGLISH).contains("null")) {
                ErrorTracker.reportOnce("Reboot on hid malfunction");
                // Stops with RESTART_SOFTWARE and cause SOFTWARE_FAULT; if no SafeReboot was
                // registered, getReboot returns null and this call ends in a NullPointerException.
                Services.getReboot().stop(new ExitAction(ExitCode.RESTART_SOFTWARE, ActionCause.SOFTWARE_FAULT));
            }
        }
    }

}
