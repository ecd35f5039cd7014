package ru.torteza.locker2;

/**
 * Listener should implements business logic when job have done
 */
@SuppressWarnings("unused")
public interface LinesJobListener
{
    /**
     * Called with the finished simple job.
     */
    void onLinesJob(SimpleLinesJob job);
}
