package ru.torteza.daemon.reboot;

import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.daemon.app.AppControl;

/**
 * Выполняет задачу перезагрузки/завершение работы.
 * Ожидаем, пока приложение не достигнет безопасного состояния.
 * К примеру, завершение потенциально опасных задач.
 */
public final class SafeReboot 
{
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.daemon.reboot.SafeReboot");
    
    private final AppControl application;
    private final SafeCondition safeCondition;
    /**
     * Insertion order is kept, so listeners are notified in the order they were added.
     */
    private final Set<RebootListener> listeners = new LinkedHashSet<>();
    /**
     * Set by the first accepted stop and never cleared; guarded by this object's monitor.
     */
    private ExitAction exitAction; //данный момент выполняемая команда

    public SafeReboot(AppControl application, SafeCondition safeCondition)
    {
        if(application == null)
            throw new IllegalArgumentException("Application is null");
        if(safeCondition == null)
            throw new IllegalArgumentException("SafeCondition is null");
        this.application = application;
        this.safeCondition = safeCondition;
    }

    /**
     * Запускает процедуру безопасного завершения работы приложения в фоновом потоке.
     * <p>
     * Если к моменту вызова процедура завершения уже была запущена, повторный запрос игнорируется.
     *
     * @param exitAction команда, на основе которой будет приложение будет завершать работу
     * @return {@code true}, если запрос принят к исполнению при попвтке остановки
     */
    public synchronized boolean stop(ExitAction exitAction)
    {
        if(exitAction == null)
            throw new IllegalArgumentException("Code must be equals or greater 0");
        
        logger.info("Try to stop app with action: {}", exitAction);
        // Only the first action wins. Any later stop call returns false for the lifetime of this
        // instance.
        if(this.exitAction == null)
        {
            // Assigned before start(), so the stop thread sees it without further locking.
            this.exitAction = exitAction;
            Thread thread = new Thread(new StopTask());
            // A daemon thread, so it does not by itself keep the JVM running.
            thread.setDaemon(true);
            thread.start();
            // Listeners run on the caller's thread, while the stop task may already be waiting in
            // parallel.
            this.listeners.forEach(RebootListener::onStop);
            logger.info("Success");
            return true;
        }
        logger.info("Action ignored");
        return false;
    }
    
    private class StopTask implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                logger.info("Sleep a little, wait for safe state");
                // Exit proceeds even when the safe state was not reached; after the timeout the
                // failure is only logged.
                if(safeCondition.awaitSafe())
                    logger.info("Success!");
                else
                    logger.error("Safe state is not obtained"); //must log

                logger.info("Persist action");
                ExitActionValidator.validate(exitAction);

                logger.info("Done, stop application");
                if(application != null)
                {
                    application.exit(exitAction.getExitCode().getCode());
                    logger.info("Done");
                }
                else
                    logger.error("Application is null");
            }
            catch (InterruptedException e)
            {
                // An interrupt during the wait aborts the stop: exit is not called and the flag is
                // restored.
                Thread.currentThread().interrupt();
            }
        }
    }
}
