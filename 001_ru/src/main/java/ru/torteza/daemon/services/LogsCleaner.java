/*
 * Deletes files older than a set number of days, judged by last-modified time, from each given
 * directory and its subdirectories, and removes subdirectories left empty. run passes each
 * non-null directory to the recursive cleanDirectory, which logs how many files it deleted at that
 * level.
 */
package ru.torteza.daemon.services;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Удаляет файлы старше указанного числа дней из указанных директорий
 */
public class LogsCleaner implements Runnable
{
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.daemon.services.LogsCleaner");

    private final int maxAgeDays; //число дней
    private final File[] dirs; //папки

    /**
     * Конструктор
     * @param maxAgeDays максимальное время хранения файлов
     * @param dirs папки #1, #2,...
     */
    public LogsCleaner(int maxAgeDays, File... dirs)
    {
        // Both checks run before any field is set, so an instance always has at least one
        // directory and a positive day count.
        if(dirs == null || dirs.length == 0)
            throw new IllegalArgumentException("Dirs is null or empty");
        
        if(maxAgeDays < 1)
            throw new IllegalArgumentException("Wrong daycount: " + maxAgeDays);
        
        this.maxAgeDays = maxAgeDays;
        this.dirs = dirs;
    }
    
    @Override
    public void run()
    {
        for(File dir : dirs) 
            if(dir != null)
                cleanDirectory(dir);
    }
    
    private void cleanDirectory(File dir)
    {
        final long currTime = System.currentTimeMillis();
        if(dir.isDirectory()) 
        {
            File[] files = dir.listFiles();
            int deleted = 0;
            if(files != null)
                for(File file : files) 
                {
                    // Subdirectories are cleaned first so that one emptied by the cleaning is
                    // removed in the same pass; a null listing also counts as empty.
                    if(file.isDirectory()) 
                    {
                        //очистка подпапок
                        cleanDirectory(file);
                        
                        //удаление опустевшихся подпапок
                        File[] innerFiles = file.listFiles();
                        if(innerFiles == null || innerFiles.length == 0) 
                        {
                            logger.info("Delete dir: {}", file.getAbsolutePath());
                            file.delete();
                        }
                    } 
                    else if (file.isFile()) 
                    {
                        final long age = currTime - file.lastModified();
                        // 24L forces long arithmetic: 30 days is 2,592,000,000 ms, past the int
                        // range. Only files strictly older than the limit are deleted.
                        if (age > maxAgeDays * 24L * 60 * 60 * 1000) 
                        {
                            // A file that cannot be deleted now is left to deleteOnExit and is
                            // still counted as deleted.
                            if(!file.delete()) 
                                file.deleteOnExit();
                            deleted++;
                        }
                    } //end else if
                }
            logger.info("Deleted files from {}, count={}", dir.getAbsolutePath(), deleted);
        }
    }

}
