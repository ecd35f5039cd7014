package ru.torteza.locker2;

import java.util.TreeSet;

/**
 * Simple assigning a Job for opening a lines.
 */
@SuppressWarnings("WeakerAccess")
public class SimpleLinesJob extends AbstractLinesJob
{

    /**
     * Unlike OpenJob, this job has no token or listener and accepts an empty set.
     */
    public SimpleLinesJob(TreeSet<Line> lines)
    {
        super(lines);
    }
}
