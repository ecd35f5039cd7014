/*
 * Base for command handlers. handle is final and only delegates to process, and subclasses report
 * outcomes through the helpers here. Each helper ends in sendResult, which posts a
 * CommandResultDto to the StorageVisitor: status 30 marks success with no message, and 40 marks
 * failure with a message. uploadFile sends a file through the point operations of the client from
 * Services rather than the injected visitor, then reports the outcome the same way.
 */
package pro.obvarel.daemon.app.cmd;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;

import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.daemon.Services;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.command.CommandDto;
import pro.obvarel.model.point.upload.UploadCommandFile;
import pro.obvarel.model.command.dto.CommandResultDto;
import pro.obvarel.storage.StorageVisitor;

abstract class BaseCmdHandler implements CommandHandler {

    /**
     * The logger name is fixed, so every subclass logs under BaseCmdHandler.
     */
    protected final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.cmd.BaseCmdHandler");

    protected final StorageVisitor client;

    public BaseCmdHandler(StorageVisitor client) {
        if (client == null) {
            throw new IllegalArgumentException("ClientInterface is null");
        }
        this.client = client;
    }

    @Override
    public final void handle(CommandDto command) {
        process(command);
    }

    protected abstract void process(CommandDto command);

    protected void failWithException(CommandDto command, Throwable e) {
        logger.error("Error on process cmd", e);
        // The message is the class plus the sanitized text. For an IOException whose message is
        // "disk" and "full" split by a line break, this gives class java.io.IOException:diskfull.
        // A null message ends in :null.
        sendResult(command, 40, e.getClass() + ":" + sanitize(e.getMessage()));
    }

    protected void failWithMessage(CommandDto command, String message) {
        logger.error("Error on process cmd: {} ", message);
        sendResult(command, 40, message);
    }

    protected void finishOk(CommandDto command) {
        sendResult(command, 30, null);
    }

    /**
     * Uploads the file as the command's file and reports the outcome.
     */
    protected void uploadFile(CommandDto command, File file) throws ObvarelServiceException {
        ServerResult<Void> result = Services.getClient().getPointOperations()
                .sendPointOperation(new UploadCommandFile(file, command.getId()));
        if (result.isSuccess()) {
            finishOk(command);
        } else {
            failWithMessage(command, "Upload failed: " + result.getCode() + " " + result.getMessage());
        }
    }

    protected void sendResult(CommandDto command, int status, String message) {
        logger.info("Command result: {}, comment: {}", status, message);
        client.visit(new CommandResultDto(command.getId(), status, message));
    }

    protected String sanitize(String s) {
        if (s == null) {
            return null;
        }
        // Trims first, then deletes every CR and LF. Pieces on separate lines are therefore joined
        // without a space, and the result fits on one line.
        return s.trim().replace("\n", "").replace("\r", "");
    }
}
