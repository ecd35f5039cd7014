/*
 * Holds the allowed controller and line number ranges and static checks that throw
 * IllegalArgumentException for values outside them; the locker and controller model constructors
 * call checkControllerNumber before storing a number.
 */
package ru.ralriro.model.locker;

public class LockerRanges {

    public static final int MIN_CONTROLLER_NUMBER = 0;
    public static final int MAX_CONTROLLER_NUMBER = 40;
    public static final int MIN_LINE_NUMBER = 0;
    public static final int MAX_LINE_NUMBER = 64;

    /**
     * Inclusive on both ends: 0 and 40 pass, while -1 and 41 throw.
     */
    public static void checkControllerNumber(int lockerNumber) {
        if (lockerNumber < MIN_CONTROLLER_NUMBER || lockerNumber > MAX_CONTROLLER_NUMBER) {
            throw new IllegalArgumentException("Wrong controller number value: " + lockerNumber +
                    ", number  must be in range " + "[" + MIN_CONTROLLER_NUMBER + ".." + MAX_CONTROLLER_NUMBER + "]"
            );
        }
    }

    /**
     * The upper bound is exclusive, as the ")" in the message shows: 63 passes, 64 throws.
     */
    public static void checkLineNumber(int lineNumber) {
        if (lineNumber < MIN_LINE_NUMBER || lineNumber >= MAX_LINE_NUMBER) {
            throw new IllegalArgumentException("Wrong line number value: " + lineNumber + ", number must be in range " +
                    "[" + MIN_LINE_NUMBER + ".." + MAX_LINE_NUMBER + ")"
            );
        }
    }
}
