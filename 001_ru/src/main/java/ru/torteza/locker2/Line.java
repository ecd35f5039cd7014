/*
 * Identifies a locker cell by controller number and line number, both checked by LockerRanges on
 * construction. Equality, hashing and ordering all use the same pair, so sorted and hashed
 * collections agree on duplicates.
 */
package ru.torteza.locker2;

import java.util.Objects;

import ru.ralriro.model.locker.LockerRanges;

/**
 * Line is same the cell
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Line implements Comparable
{

    private final int controllerNumber;

    private final int lineNumber;

    public Line(int controllerNumber,
                int lineNumber)
    {
        // Validation runs before any field is assigned, so an out-of-range value throws and no
        // Line is created.
        LockerRanges.checkControllerNumber(controllerNumber);
        LockerRanges.checkLineNumber(lineNumber);
        this.controllerNumber = controllerNumber;
        this.lineNumber = lineNumber;
    }

    public int getControllerNumber()
    {
        return controllerNumber;
    }

    public int getLineNumber()
    {
        return lineNumber;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Line line = (Line) o;
        return controllerNumber == line.controllerNumber &&
                lineNumber == line.lineNumber;
    }

    @Override
    public int hashCode()
    {

        // Hashes the same two fields that equals compares, keeping equal lines in the same hash
        // bucket.
        return Objects.hash(controllerNumber, lineNumber);
    }

    @Override
    public String toString()
    {
        return "Line{" +
                "controllerNumber=" + controllerNumber +
                ", lineNumber=" + lineNumber +
                '}';
    }

    // Orders first by controller, then by line. For example, (1,9) sorts before (2,0), and (2,3)
    // sorts before (2,5). Lines with equal pairs compare as 0, which matches equals.
    public int compareLine(Line o)
    {
        if (controllerNumber!= o.controllerNumber) {
            return Integer.compare(controllerNumber, o.controllerNumber);
        }
        return Integer.compare(lineNumber, o.lineNumber);
    }

    @Override
    public int compareTo(Object o)
    {
        // The raw Comparable parameter is cast, so comparing with a non-Line object throws
        // ClassCastException.
        return compareLine((Line) o);
    }


}
