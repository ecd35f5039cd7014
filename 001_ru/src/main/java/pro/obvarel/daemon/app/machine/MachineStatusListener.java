/*
 * Callback that receives each MachineStatus snapshot Machine publishes after a change.
 */
package pro.obvarel.daemon.app.machine;

public interface MachineStatusListener {

    void onMachineStatus(MachineStatus status);

}
