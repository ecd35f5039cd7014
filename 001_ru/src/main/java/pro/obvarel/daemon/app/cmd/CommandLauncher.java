/*
 * Runs server commands one at a time on its own thread. submit can be called from any thread and
 * appends to an unbounded queue. After a 10-second start delay, run takes commands in arrival
 * order and hands each to a fresh handler from CommandHandlerFactory. The handler runs on this
 * same thread, so a slow one delays the rest; an exit handler, for example, sleeps 10 seconds.
 */
package pro.obvarel.daemon.app.cmd;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.model.command.CommandDto;
import pro.obvarel.storage.StorageVisitor;

public class CommandLauncher implements Runnable {

    private final StorageVisitor client;
    private final BlockingQueue<CommandDto> queue = new LinkedBlockingQueue<>();
    private final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.cmd.CommandLauncher");

    public CommandLauncher(StorageVisitor client) {
        if (client == null) {
            throw new IllegalArgumentException("ClientInterface is null");
        }
        this.client = client;
    }

    public void submit(CommandDto command) {
        if (command == null) {
            throw new IllegalArgumentException("Command is null");
        }
        logger.info("Add command: {}", command);
        queue.add(command);
    }

    public void run() {
        logger.info("Start command thread");
        try {
            // initial delay before commands are processed
            waitSeconds(10);

            logger.info("Start process commands");
            // The loop ends on interrupt: take throws InterruptedException, the flag is restored
            // and the stop message is logged.
            while (!Thread.currentThread().isInterrupted()) {
                CommandDto command = queue.take();
                logger.info("Process: {}", command);
                CommandHandlerFactory.create(command, client).handle(command);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        logger.info("Stop command thread");
    }

    private void waitSeconds(int timeout) throws InterruptedException {
        synchronized (this) {
            wait(1000L * timeout);
        }
    }
}
