/*
 * Runs SBP QR payments one at a time on a daemon worker thread. addJob queues an SbpJob. The
 * worker takes it, wraps it in an SbpJobHolder and asks the server for a QR code; if the holder
 * accepts the code, the worker polls the payment status until a final status arrives, a limit is
 * hit or a cancel comes in. cancel can come from any thread: it sets the shared cancelled flag,
 * moves the current holder to its cancelled state and wakes the worker from any pause. Each holder
 * copies the cancel listener when it is created, so setCancelListener must run before a job is
 * taken.
 */
package pro.obvarel.daemon.module.payment.sbp;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.SbpClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.daemon.timer.Stopwatch;
import pro.obvarel.daemon.timer.Uptime;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model2.sale.payment.sbp.SbpInitDto;
import pro.obvarel.model2.sale.payment.sbp.SbpOperationDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpInitRequestDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpInitResponseDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpStatusRequestDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpStatusResponseDto;

/**
 * Модуль для работы с платежами через СБП
 */
public class SbpPaymentModule {

    private static final Logger logger = LoggerFactory.getLogger(SbpPaymentModule.class.getPackage().getName() + "." + SbpPaymentModule.class.getSimpleName());
    private final SbpClient client;
    /**
     * Unbounded queue; jobs added while one is running wait their turn.
     */
    private final BlockingQueue<SbpJob> jobQueue = new LinkedBlockingQueue<>();
    /**
     * Monitor shared by pause and cancel. The worker waits on it and cancel notifies it, so a
     * cancel cuts a pause short.
     */
    private final Object lock = new Object();
    private SbpCancelListener cancelListener;
    /**
     * Set by cancel and cleared by addJob. The worker reads it between status polls and, under the
     * lock, inside pause.
     */
    private boolean cancelled = false;
    /**
     * Volatile so that cancel on another thread sees the holder the worker is processing. It is
     * null between jobs, and then cancel only sets the flag.
     */
    private volatile SbpJobHolder currentHolder;

    /**
     * Инициализация модуля
     *
     * @param client Клиент webapi
     * @throws IllegalArgumentException если параметры == null
     */
    public SbpPaymentModule(BoxBotClient client) {
        if (client == null) {
            throw new IllegalArgumentException("Client is null");
        }

        // Only the SBP sub-client is kept.
        this.client = client.getSbpClient();

        // The worker starts in the constructor, so jobs added right after construction are picked
        // up.
        final Thread worker = new Thread(new JobProcessor(), "ObvarelSbpModule");
        worker.setDaemon(true);
        worker.start();
    }

    public void setCancelListener(SbpCancelListener cancelListener) {
        if (cancelListener == null) {
            throw new IllegalArgumentException("SbpCancelListener is null");
        }
        this.cancelListener = cancelListener;
    }

    public void addJob(SbpJob job) {
        if (job == null) {
            throw new IllegalArgumentException("Job is null");
        }
        logger.info("Add job: {}", job);
        // Clears any earlier cancel so it does not stop the new job; a cancel made before addJob
        // does not carry over.
        cancelled = false;
        jobQueue.add(job);
    }

    public void cancel() {
        logger.info("Set cancel");
        synchronized (lock) {
            cancelled = true;
            final SbpJobHolder holder = currentHolder;
            if (holder != null) {
                holder.cancel();
            }
            // Wakes a worker blocked in pause so that it re-checks the flag at once.
            lock.notifyAll();
        }
    }

    private class JobProcessor implements Runnable {

        @Override
        public void run() {
            logger.info("Start thread");
            try {
                // The loop ends only on interrupt. take blocks while the queue is empty.
                while (!Thread.currentThread().isInterrupted()) {
                    final SbpJob job = jobQueue.take();
                    logger.info("Process job: {}", job);
                    currentHolder = new SbpJobHolder(job, cancelListener);
                    processJob(currentHolder);
                    // Cleared after processing, so a later cancel does not touch a finished
                    // holder.
                    currentHolder = null;
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            logger.info("Stop thread");
        }

        private void processJob(SbpJobHolder holder) throws InterruptedException {
            final SbpOperation operation = holder.getOperation();

            try {
                logger.info("Try to request QR");
                // The operation id goes out both as a number and as text; for example, id 42 gives
                // "obvarel-id=42".
                final ServerResult<SbpInitResponseDto> result = client.initSbpPayment(new SbpInitRequestDto(new SbpInitDto(
                    operation.getProfileId(), operation.getSum(), operation.getId(), "obvarel-id=" + operation.getId())));
                logger.info("Result: {}", result);
                if (!result.isSuccess()) {
                    // A failure reported by the server is turned into this exception so that it
                    // takes the catch path below.
                    throw new ObvarelServiceException("Server error: " + result.getMessage());
                }

                if (holder.setBarcode(result)) {
                    checkStatus(holder, result.getData().getSbpOperation());
                }

            } catch (ObvarelServiceException ex) {
                logger.error("Error on request QR", ex);
                // A locally built failed result with null data. In WAIT_QR_CODE it makes the
                // holder report a barcode error; in CANCELED the null data means there is nothing
                // to cancel.
                holder.setBarcode(new ServerResult<SbpInitResponseDto>(955, ex.getMessage(), null));
            }
        }

        private void checkStatus(SbpJobHolder holder, SbpOperationDto dto) throws InterruptedException {
            logger.info("Process status: {}", dto);
            // Waits 7 s before the first poll; a cancel ends the wait early.
            pause(7000);

            final Stopwatch watch = Uptime.startStopwatch();
            // Polling stops after 100 tries, after 100 s on the stopwatch, or on cancel. With at
            // least 2 s between polls, the 100 s limit is reached after roughly 50 tries.
            for (int i = 0; i < 100; i++) {
                if (watch.hasElapsed(100L, TimeUnit.SECONDS) || cancelled) {
                    break;
                }

                try {
                    logger.info("Try to check status, try={}", i);
                    final ServerResult<SbpStatusResponseDto> result = client.getSbpStatus(new SbpStatusRequestDto(dto));
                    logger.info("Result: {}", result);
                    if (result.isSuccess()) {
                        final SbpStatusResponseDto data = result.getData();
                        // Non-final statuses and unsuccessful results fall through to the 2 s
                        // pause and another poll.
                        if (data.getStatus().isFinalStatus()) {
                            logger.info("Notify final status: '{}'", data.getStatus());
                            holder.setPaymentState(data);
                            return;
                        }
                    }
                    pause(2_000);
                } catch (ObvarelServiceException ex) {
                    logger.error("Error on check status", ex);
                    // A client error gets a longer pause of 5 s before the next try.
                    pause(5_000);
                }
            }

            logger.info("Notify 'payment not confirmed'");
            // Reached on timeout, on the poll limit or on cancel. The holder ignores it if cancel
            // has already moved it to CANCELED; otherwise this InProcess status also triggers a
            // server cancel.
            holder.setPaymentState(new SbpStatusResponseDto(SbpStatusResponseDto.Status.InProcess, null));
        }

        private void pause(long millis) throws InterruptedException {
            synchronized (lock) {
                // Cancel sets the flag under the same lock and then notifies, so a cancel made
                // just before this check is seen here, and the wait is skipped.
                if (!cancelled) {
                    logger.info("Sleep {}ms", millis);
                    lock.wait(millis);
                }
            }
        }

    }

}
