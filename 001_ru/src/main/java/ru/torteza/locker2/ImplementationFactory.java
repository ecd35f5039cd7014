package ru.torteza.locker2;

import java.util.Properties;

/**
 * Found through ServiceLoader, so each implementation needs a public no-argument constructor and a
 * services entry.
 */
public interface ImplementationFactory
{
    /**
     * Implementation type
     *
     * @return type
     */
    String getType();

    /**
     * Creates locker-implementation
     *
     * @param props locker properties
     * @return Locker implementation
     * @throws LockerCreatingException when implementation has not been created
     */
    Locker create(Properties props) throws LockerCreatingException;

}
