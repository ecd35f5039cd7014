package ru.torteza.locker2;

/**
 * State of one line; UNKNOWN when the state has not been found out.
 */
public enum LineState
{
    /**
     * Line is open
     */
    OPEN,

    /**
     * Line is close
     */

    CLOSE,

    /**
     * State of line is unknown
     */
    UNKNOWN;
}
