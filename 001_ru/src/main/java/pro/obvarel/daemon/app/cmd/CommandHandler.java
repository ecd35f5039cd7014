/*
 * Single-method contract that the CommandLauncher calls once for each command it takes from its
 * queue.
 */
package pro.obvarel.daemon.app.cmd;

import pro.obvarel.model.command.CommandDto;

interface CommandHandler {

    void handle(CommandDto command);

}
