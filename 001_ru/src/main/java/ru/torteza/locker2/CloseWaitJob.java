/*
 * Groups a context token, a set of lines, a timeout and a listener for waiting on lines to close;
 * toString renders all four.
 */
package ru.torteza.locker2;

import java.util.Set;

/**
 * Assigning a Job for waiting of closing a lines
 */
@SuppressWarnings("WeakerAccess")
public class CloseWaitJob
{
    private String contextToken;
    private Set<Line> lines;
    private int timeout;
    private CloseWaitListener listener;


    @Override
    public String toString()
    {
        return "CloseWaitJob{" +
                "contextToken='" + contextToken + '\'' +
                ", lines=" + lines +
                ", timeout=" + timeout +
                ", listener=" + listener +
                '}';
    }


    /**
     * Declares no methods, so any class can serve as this listener.
     */
    public interface CloseWaitListener
    {
    }
}
