/*
 * A checked exception for locker job failures, such as Job.start; its constructors pass message
 * and cause straight to Exception.
 */
package ru.torteza.locker2;

@SuppressWarnings("unused")
public class TortezaLockerException extends Exception
{
    public TortezaLockerException(String message)
    {
        super(message);
    }

    public TortezaLockerException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TortezaLockerException(Throwable cause)
    {
        super(cause);
    }
}
