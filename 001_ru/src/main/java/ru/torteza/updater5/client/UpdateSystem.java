/*
 * Runs queued update jobs one after another on a single background daemon thread, started when the
 * class is first loaded. submit notifies the job's listener on the caller's thread, then puts the
 * job on an unbounded FIFO queue. The worker takes each job in turn and runs the whole update for
 * it, so later listener callbacks come from that thread.
 */
package ru.torteza.updater5.client;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Система обновлений
 */
public final class UpdateSystem {

    private static final Logger LOG = LoggerFactory.getLogger(UpdateSystem.class);

    private static final BlockingQueue<UpdateJob> jobQueue = new LinkedBlockingQueue<>();

    static {
        Thread updTread = new Thread(new UpdateWorker(), "updater");
        // Daemon, so a worker blocked on an empty queue does not keep the JVM alive.
        updTread.setDaemon(true);
        updTread.start();
    }

    /**
     * Постановка задачи на обновления
     *
     * @param job задача
     */
    public static synchronized void submit(UpdateJob job) {
        if (job == null) {
            throw new IllegalArgumentException("UpdateJob is null");
        }

        // Runs before the job is queued, so onQueued always precedes onStart.
        job.getListener().onQueued();
        jobQueue.add(job);
    }

    private static class UpdateWorker implements Runnable {

        @Override
        public void run() {
            LOG.info("Start thread");
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    UpdateJob job = jobQueue.take();
                    new UpdateHandler(job).performUpdate();
                }
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag that the exception cleared.
                Thread.currentThread().interrupt();
                LOG.info("Interrupted");
            }
            LOG.info("Stop thread");
        }
    }
}
