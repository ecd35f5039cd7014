/*
 * Entry point through which a biometric payment operation is handed to a driver.
 */
package ru.torteza.pos.sberbio;

import ru.torteza.pos.TortezaPosException;

public interface SberBioListener
{
    void startOperation(SberBioOperation sberBioOperation) throws TortezaPosException;
}
