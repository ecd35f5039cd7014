package ru.torteza.locker2;

import java.util.List;

/**
 * Entry point to a created locker: its job and the threads that serve it.
 */
@SuppressWarnings("unused")
public interface Locker
{

    Job getJob();

    /**
     * Returns Job's threads
     * @return List of Job's threads
     */
    List<Thread> getThreads();

}
