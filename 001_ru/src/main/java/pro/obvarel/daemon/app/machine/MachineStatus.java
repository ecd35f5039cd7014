/*
 * Value snapshot of machine state that Machine builds and passes to each MachineStatusListener.
 * The fields are final, and the devices map is stored as given; Machine passes a fresh copy.
 * guiWarning is a Boolean and stays null until a warning has been set or a session event has
 * occurred.
 */
package pro.obvarel.daemon.app.machine;

import java.util.Map;

import pro.obvarel.model.point.status.GuiStatus;

import ru.ralriro.model.hardware.DeviceState;

public class MachineStatus {

    private final Map<Integer, DeviceState> devices;
    private final GuiStatus guiStatus;
    private final boolean hasUser;
    private final Boolean guiWarning;

    public MachineStatus(Map<Integer, DeviceState> devices, boolean hasUser,
                         GuiStatus guiStatus,
                         Boolean guiWarning) {

        this.devices = devices;
        this.hasUser = hasUser;
        this.guiStatus = guiStatus;
        this.guiWarning = guiWarning;
    }

    public Map<Integer, DeviceState> getDevices() {
        return devices;
    }

    public boolean isUserPresent() {
        return hasUser;
    }

    public GuiStatus getGuiStatus() {
        return guiStatus;
    }

    public Boolean getGuiWarning() {
        return guiWarning;
    }

    @Override
    public String toString() {
        // The devices map is printed under the label states.
        return "MachineStatus{" +
                "states=" + devices +
                ", guiStatus=" + guiStatus +
                ", hasUser=" + hasUser +
                ", guiWarning=" + guiWarning +
                '}';
    }
}
