package ru.torteza.locker2;

import java.util.SortedSet;

/**
 * Work running on a locker. getControllerIds returns controller ids and start takes the OpenJob to run.
 */
@SuppressWarnings("ALL")
public interface Job
{
    /**
     * Returns controller ids of current Job
     *
     * @return SortedSet - controller ids
     */
    SortedSet<Integer> getControllerIds();

    /**
     * Returns count of current Job's lines
     *
     * @return amount of Job's lines
     */
    int getCount();


    /**
     * Starts Job
     */
    void start(OpenJob job) throws TortezaLockerException;

    /**
     * Adds listener to container of lines' state listeners
     */
    void addLinesStateListener(LinesStateListener listener);

    /**
     * Adds listener to container of controller's state listeners
     */
    void addControllerStateListener(ControllerStateListener listener);

    /**
     * Returns common job's linesJob listener
     *
     * @return job's linesJob listener
     */
    LinesJobListener getJobListener();

}
