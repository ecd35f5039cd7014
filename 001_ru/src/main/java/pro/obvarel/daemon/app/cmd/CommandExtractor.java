/*
 * Passes reference updates on to command execution. Each time references change, every command in
 * the received list is queued on the CommandLauncher in list order. Nothing is executed here.
 */
package pro.obvarel.daemon.app.cmd;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.agent.ReferencesListener;
import pro.obvarel.model.command.CommandsDto;
import pro.obvarel.model.point.ReferencesDto;

public class CommandExtractor implements ReferencesListener {

    private final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.cmd.CommandExtractor");

    private CommandLauncher launcher;

    public CommandExtractor(CommandLauncher launcher) {
        if (launcher == null) {
            throw new IllegalArgumentException("CommandLauncher is null");
        }
        this.launcher = launcher;
    }

    @Override
    public void onReferencesChanged(ReferencesDto references) {
        CommandsDto commands = references.getCommands();
        // An update with no command block or a null list is ignored. The references argument
        // itself must not be null.
        if (commands == null || commands.getCommands() == null) {
            return;
        }
        logger.info("New commands: {}", commands);
        commands.getCommands().forEach(command -> launcher.submit(command));
    }

    @Override
    public String toString() {
        return "CommandExtractor{}";
    }
}
