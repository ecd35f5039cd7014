/*
 * Fallback handler that reports any unmapped command as failed. For example, type 5 yields status
 * 40 with "Wrong cmd type: 5".
 */
package pro.obvarel.daemon.app.cmd;

import pro.obvarel.model.command.CommandDto;
import pro.obvarel.storage.StorageVisitor;

class UnknownCmdHandler extends BaseCmdHandler {

    public UnknownCmdHandler(StorageVisitor client) {
        super(client);
    }

    @Override
    protected void process(CommandDto command) {
        failWithMessage(command, "Wrong cmd type: " + command.getType());
    }
}
