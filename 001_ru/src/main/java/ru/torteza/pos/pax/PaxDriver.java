/*
 * Drives the PAX terminal from a job queue. processJob only queues a CardPayment, and run drains
 * the queue. Before the first job the loop initialises the device: it opens the port, reads the
 * status and publishes device info. It then waits up to 20 seconds for a job and pings the device
 * with a status read when none arrives. An I/O failure reports the problem, closes the port,
 * pauses 5 seconds and forces re-initialisation. Any other throwable ends run with status -7, and
 * the port is closed whenever run ends.
 */
package ru.torteza.pos.pax;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.io2.PortChannel;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosProperties;
import ru.torteza.pos.PosTerminal;
import ru.torteza.pos.TortezaPosException;
import ru.torteza.pos.impl.AbstractTortezaPosDriver;

public class PaxDriver extends AbstractTortezaPosDriver {

    private static final Logger log = LoggerFactory.getLogger("ru.torteza.pos.pax.Driver");

    private final PaxApi api;
    private final PortChannel port;
    /**
     * Unbounded queue shared between processJob callers and the run loop; LinkedBlockingQueue lets
     * add and poll be called from different threads.
     */
    private final BlockingQueue<PaxOperation> queue = new LinkedBlockingQueue<PaxOperation>();

    public PaxDriver(PortChannel port, PosProperties properties) {
        super(Factory.DESCRIPTION.getType(), "1.0.0", properties);
        this.api = new PaxApi(port);
        this.port = port;
    }

    @Override
    protected void processJob(CashlessOperation operation) throws TortezaPosException {
        log.info("Add payment: {}", operation);
        queue.add(new CardPayment(api, operation, log));
    }

    @Override
    public PosTerminal getTerminal() {
        return null;
    }

    @Override
    public void run() {
        log.info("Start driver");
        try {
            processJobs();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which the blocking poll or sleep cleared when it threw.
            Thread.currentThread().interrupt();
            log.info("Interrupted");
        } catch (Throwable e){
            log.error("Unknown error", e);
            notifyProblemOnce("Unexpected driver stop: " + e.getMessage());
            updateStatus(-7);
        } finally {
            api.closePort();
            log.info("Done");
        }
        log.info("Stop driver");
    }

    private void processJobs() throws InterruptedException {
        boolean init = false;
        // The loop ends only on interruption. The poll and the sleeps throw InterruptedException,
        // and run handles it.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                if (!init){
                    initDevice();
                    init = true;
                }
                log.info("Wait for operation");
                PaxOperation job = queue.poll(20, TimeUnit.SECONDS);
                if (job != null) {
                    log.info("------------------------------------------------------------------------------------");
                    // Status -8 is set only for jobs that ask to cancel first.
                    if (job.isCancelFirst()) {
                        updateStatus(-8);
                    }
                    job.execute();
                    // The job's delay holds the loop before status returns to 0. For CardPayment
                    // that delay is 10 seconds.
                    if (job.getDelaySeconds() > 0) {
                        log.info("Sleep {}s", job.getDelaySeconds());
                        Thread.sleep(job.getDelaySeconds() * 1000L);
                    }
                    updateStatus(0);
                    log.info("\n\n");
                } else {
                    pingDevice();
                }
                // Errors are reset after each successful iteration, whether it ran a job or a
                // ping.
                resetErrors();
            } catch (IOException e) {
                log.error("Error on i/o", e);
                handleFailure(e);
                // Clearing init makes the next iteration reopen the port and re-read the status
                // before it accepts more jobs.
                init = false;
                api.closePort();
                Thread.sleep(5000L);
            }
        }
    }

    private void initDevice() throws IOException {
      log.info("Init device");
      log.info("Check connection");
      api.openPort();
      PaxStatus status = api.readStatus();
      log.info("Result: {}", status);

        DeviceId id = getDeviceId();
        updateInfo(new DeviceInfo.DeviceInfoBuilder(id.getDeviceClass(), id.getType(), id.getNumber())
          .withModel("Pax").withPort(port.describe()).withDriver("1.0.0").build());
        updateStatus(0);
    }

    @Override
    public void addCloseDayJob(PosTerminal.ResultCallback callback) throws TortezaPosException {

    }

    /**
     * A status read serves as a keep-alive, and its I/O failure goes through the same recovery
     * path as a failed job.
     */
    private void pingDevice() throws IOException {
        api.readStatus();
    }

}
