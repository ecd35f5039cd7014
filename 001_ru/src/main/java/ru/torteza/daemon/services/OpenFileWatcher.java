/*
 * Periodically counts the entries of /proc/self/fd, which on Linux are the current process's open
 * file descriptors, logs the count and reports a problem through ErrorTracker when it exceeds a
 * limit. schedule registers it with the task scheduler only on Linux.
 */
package ru.torteza.daemon.services;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.daemon.app.TaskScheduler;
import ru.torteza.daemon.diagnostics.ErrorTracker;

public class OpenFileWatcher implements Runnable
{
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.daemon.services.OpenFileWatcher");
    private static final File PROC_FD_DIR = new File("/proc/self/fd/");
    
    private final int maxOpenFiles;
    
    public OpenFileWatcher()
    {
        this(300);
    }
    
    public OpenFileWatcher(int maxOpenFiles)
    {
        // The limit must lie in 30..500; the no-argument constructor uses 300.
        if(maxOpenFiles < 30 || maxOpenFiles > 500)
            throw new IllegalArgumentException("Wrong file limit. Must be in range [30..500]");
        this.maxOpenFiles = maxOpenFiles;
    }
    
    @Override
    public void run()
    {
        // Without this directory or a readable listing, nothing is logged or reported.
        if(PROC_FD_DIR.isDirectory()) 
            {
                File[] files = PROC_FD_DIR.listFiles();
                if(files != null)
                {
                    logger.info("Count of open files: {}", files.length);
                    if(files.length > maxOpenFiles)
                        ErrorTracker.reportProblemOnce("Too many open files, count=" + files.length);
                }
            }
    }
    
    /**
     * The os.name check lowercases with Locale.ENGLISH so the result does not depend on the
     * default locale.
     */
    public static void schedule(TaskScheduler scheduler)
    {
        //Запускаем мониторинг только в linux
        if(System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("linux"))
        {
            logger.info("Schedule open file watcher");
            // The first run comes after 10 minutes, then each next run 30 minutes after the
            // previous one ends.
            scheduler.scheduleWithFixedDelay(new OpenFileWatcher(), 10, 30, TimeUnit.MINUTES);
        }
    }
}
