/*
 * Handles reboot, shutdown and software-restart commands. It reports success first, pauses 10
 * seconds, then asks the reboot service to stop with the configured exit code and a server-command
 * cause.
 */
package pro.obvarel.daemon.app.cmd;

import pro.obvarel.daemon.Services;

import ru.torteza.daemon.reboot.ActionCause;
import ru.torteza.daemon.reboot.ExitAction;
import ru.torteza.daemon.reboot.ExitCode;

import pro.obvarel.model.command.CommandDto;
import pro.obvarel.storage.StorageVisitor;

class ExitCmdHandler extends BaseCmdHandler {

    private ExitCode exitCode;

    public ExitCmdHandler(StorageVisitor client, ExitCode exitCode) {
        super(client);
        if (exitCode == null) {
            throw new IllegalArgumentException("Exit code must be set");
        }
        this.exitCode = exitCode;
    }

    @Override
    public void process(CommandDto command) {
        finishOk(command);
        try {
            Thread.sleep(1000 * 10);
        } catch (InterruptedException e) {
            // An interrupted pause restores the flag but still goes on to the stop call.
            Thread.currentThread().interrupt();
        }
        Services.getReboot().stop(new ExitAction(exitCode, ActionCause.COMMAND_FROM_SERVER));
    }
}
