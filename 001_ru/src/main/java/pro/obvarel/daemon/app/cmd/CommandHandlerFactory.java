package pro.obvarel.daemon.app.cmd;

import ru.torteza.daemon.reboot.ExitCode;

import pro.obvarel.model.command.CommandDto;
import pro.obvarel.storage.StorageVisitor;

final class CommandHandlerFactory {

    /**
     * Maps the numeric command type to a handler: 0 reboot, 1 shutdown, 10 software restart, 20
     * log upload and 21 screenshot upload; any other type is reported as failed.
     */
    public static CommandHandler create(CommandDto command, StorageVisitor client) {
        switch (command.getType()) {
            case 0:
                return new ExitCmdHandler(client, ExitCode.REBOOT_DEVICE);
            case 1:
                return new ExitCmdHandler(client, ExitCode.SHUTDOWN_DEVICE);
            case 10:
                return new ExitCmdHandler(client, ExitCode.RESTART_SOFTWARE);
            case 20:
                return new LogsUploadCmdHandler(client);
            case 21:
                return new ScreenshotUploadCmdHandler(client);
            default:
                return new UnknownCmdHandler(client);
        }
    }
}
