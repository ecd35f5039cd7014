/*
 * Base class for jobs that act on a sorted set of controller lines. It keeps the set in the order
 * defined by Line's comparison and lets callers pick out the line numbers that belong to one
 * controller.
 */
package ru.torteza.locker2;

import java.util.SortedSet;
import java.util.TreeSet;

@SuppressWarnings("WeakerAccess")
public abstract class AbstractLinesJob
{
    /**
     * SortedSet lines, are to be opened
     */
    protected final TreeSet<Line> lines;

    public AbstractLinesJob(TreeSet<Line> lines)
    {
        if (lines == null) throw new IllegalArgumentException("Lines is null or empty");
        this.lines = lines;
    }

    /**
     * Scans every line and collects the distinct line numbers of the given controller in ascending
     * order. For example, lines (1,3), (2,5) and (1,7) with controller 1 give {3, 7}. When no line
     * matches, the result is an empty set.
     */
    public SortedSet<Integer> lineNumbersOf(int controllerNumber)
    {
        SortedSet<Integer> result = new TreeSet<>();
        for (Line line : lines) {
            if (controllerNumber == line.getControllerNumber()) {
                result.add(line.getLineNumber());
            }
        }
        return result;
    }

    public TreeSet<Line> getLines()
    {
        // Returns the stored set itself, so changes made through it alter this job's lines.
        return lines;
    }

    @Override
    public String toString()
    {
        return "AbstractLinesJob{" +
                "lines=" + lines +
                '}';
    }
}
