/*
 * A checked exception for a failure to build a locker implementation; its constructors pass
 * message and cause straight to Exception.
 */
package ru.torteza.locker2;

@SuppressWarnings("unused")
public class LockerCreatingException extends Exception
{
    public LockerCreatingException(String message)
    {
        super(message);
    }

    public LockerCreatingException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public LockerCreatingException(Throwable cause)
    {
        super(cause);
    }
}
