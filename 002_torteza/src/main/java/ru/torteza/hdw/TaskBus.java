/*
 * Runs queued Runnable tasks one at a time on whichever thread executes run, while other threads
 * hand work over through addTask. The queue is unbounded, so addTask does not block.
 */
package ru.torteza.hdw;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Шина обработки.
 *
 * Позволяет иметь отдельный(обычно) поток для обрабатки входящих данных.
 *
 */
public class TaskBus implements Runnable {

    private final BlockingQueue<Runnable> tasks;
    private final Logger log;

    public TaskBus(Logger log) {
        if (log == null) {
            throw new NullPointerException("Logger is not set");
        }
        this.log = log;
        tasks = new LinkedBlockingQueue<Runnable>();
    }

    public void addTask(Runnable run) {
        tasks.add(run);
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Runnable run = tasks.take();
                try {
                    run.run();
                } catch (Throwable ex) {
                    // A failing task is logged and skipped, so the loop keeps serving later tasks.
                    log.error("Error on task: " + run, ex);
                }
            }
        } catch (InterruptedException ex) {
            log.error("Tus bus was interrupt");
            // Restores the interrupt flag that take cleared, so the owning thread still sees the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

}
