/*
 * Single operation that resets the modem and may fail with IOException.
 */
package ru.torteza.hdw.dev.modem;

import java.io.IOException;

public interface SoftwareWatchdog 
{
   void resetModem() throws IOException;
}
