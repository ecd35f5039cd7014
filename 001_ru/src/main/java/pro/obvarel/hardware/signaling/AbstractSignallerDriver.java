package pro.obvarel.hardware.signaling;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.base.BaseDevice;

/**
 * Базовый класс драйвера сигнальной стойки
 */
public abstract class AbstractSignallerDriver extends BaseDevice implements Runnable, StatusControl, SignallerProvider {

    protected static final Logger logger = LoggerFactory.getLogger(
            "pro.obvarel.hardware.signaling.AbstractSignallerDriver"
    );

    /**
     * Holds exactly one thread, which the constructor creates but does not start; the caller
     * starts whatever getThreads returns.
     */
    private final List<Thread> threads = new LinkedList<>();
    /**
     * Unbounded queue. Commands are added from other threads and taken only by the driver thread
     * in processCommands.
     */
    protected final BlockingQueue<DriverCommand> commandQueue = new LinkedBlockingQueue<>();

    /**
     * Starts as NEUTRAL. onStatusChanged is not called for this initial value.
     */
    protected SignallerStatus status = new SignallerStatus(SignallerStatus.Status.NEUTRAL);

    /**
     * {@code AbstractSignallerDriver} Конструктор
     *
     * @param id Идентификатор устройства
     * @param description Описание устройства
     */
    public AbstractSignallerDriver(String id, String description) {
        super(new DeviceId(0x48, id), description, logger);
        // The thread runs run() on this instance.
        this.threads.add(new Thread(this, "drv(signal)"));
    }

    @Override
    public StatusControl getSignaller() {
        return this;
    }

    /**
     * Устанавливает новое состояние стойки
     *
     * @param newStatus новый статус стойки
     */
    @Override
    public final void setStatus(SignallerStatus newStatus) {
        // The field is assigned before onStatusChanged, so inside the callback getStatus() already
        // returns the new value. Both run on the caller's thread, not on the driver thread.
        if (newStatus == null){
            throw new IllegalArgumentException("SignallerStatus is null");
        } else {
            this.status = newStatus;
            this.onStatusChanged(newStatus);
        }
    }

    public SignallerStatus getStatus() {
        return status;
    }

    /**
     * Метод, вызывающийся при изменении состояния стойки, в него помещается логика процедуры
     *
     * @param  newStatus новый статус стойки
     */
    protected abstract void onStatusChanged(SignallerStatus newStatus);

    /**
     * Возвращает список потоков драйвера, которые нужно запустить
     *
     * @return список потоков, на данный момент содержит только один элемент
     */
    @Override
    public List<Thread> getThreads() {
        // Returns the internal list itself, not a copy.
        return this.threads;
    }

    /**
     * Основной поток драйвера. Занимается исполнением задач и обработкой исключений
     */
    @Override
    public void run() {
        logger.info("Start driver");

        // An interrupt restores the flag and ends the driver quietly. Any other throwable that
        // escapes processCommands stops the driver for good, after a single problem notice and
        // updateStatus(DeviceState.STATE_COMMON_ERROR).
        try {
            this.processCommands();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.info("Interrupted");
        } catch (Throwable e) {
            logger.error("Unknown error", e);
            this.notifyProblemOnce("Unexpected driver stop: " + e.getMessage());
            this.updateStatus(DeviceState.STATE_COMMON_ERROR);
        } finally {
            logger.info("Done");
        }

        logger.info("Stop driver");
    }

    /**
     * Основной цикл работы драйвера. Проверяет очередь задач и запускает их исполнение, в том числе операцию запуска драйвера
     */
    private void processCommands() throws InterruptedException {
        // Cleared after every IOException, so onStart runs again on the next pass until it
        // succeeds.
        boolean initialized = false;

        // The loop ends once the thread is interrupted. An interrupt during poll or sleep throws
        // InterruptedException out to run instead.
        while(!Thread.currentThread().isInterrupted()) {
            try {
                if (!initialized) {
                    this.onStart();
                    initialized = true;
                }

                logger.debug("Wait for operation");
                // ждем поступления новой задачи или тайм-аут, если очередь пустая
                DriverCommand command = this.commandQueue.poll(5L, TimeUnit.SECONDS);
                if (command != null) {
                    // Если очередь не пустая, выполняем первую команду
                    logger.info("------------------------------------------------------------------------------------");
                    command.execute();
                    logger.info("\n\n");
                } else {
                    this.onIdle();
                }

                // Reached only after onStart, the command or onIdle finished without an
                // IOException.
                this.resetErrors();
            } catch (IOException e) {
                logger.error("Error on i/o", e);
                // Ошибка драйвера
                this.handleFailure(e);
                // Commands queued before the failure are dropped, not retried.
                this.commandQueue.clear();
                initialized = false;
                this.onReset();
                // The pause keeps a failing device from being retried in a tight loop.
                Thread.sleep(5000L);
            }
        }

    }

    /**
     * Метод, вызывающийся в главном потоке драйвера, который помещается в блок try. Здесь происходят все неоходимые при запуске процедуры и стартовые пуски устройства
     * @throws IOException if any
     */
    protected abstract void onStart() throws IOException;

    /**
     * Метод, вызывающийся при переходе драйвера в сбой и ошибке устройства
     */
    protected abstract void onReset();

    /**
     * Метод, вызывающийся в том случае, когда драйвер не получил из очереди задачу за 5 секунд. Может содержать приветственное сообщение и стандартные сигнальные паттерны
     * @throws IOException if any
     */
    protected abstract void onIdle() throws IOException;

}
