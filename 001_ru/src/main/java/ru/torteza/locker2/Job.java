package ru.torteza.locker2;

import java.util.SortedSet;

/**
 * Work running on a locker. getLines returns line numbers and start takes the OpenJob to run.
 */
@SuppressWarnings("ALL")
public interface Job
{
    /**
     * Returns lines of current Job
     *
     * @return SortedSet - lines
     */
    SortedSet<Integer> getLines();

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
