/*
 * Declares a modem's open, close and init calls, network and signal queries that may throw
 * NotRegisteredException, and access to its Api, watchdog and options.
 */
package ru.torteza.hdw.dev.modem;

import java.io.IOException;

public interface Modem 
{
    void open() throws OpenException;
    void close();
    
    ModemInfo init() throws IOException;
    
    NetworkInfo getNetworkInfo() throws IOException,NotRegisteredException;
    
    int getSignalLevel() throws IOException,NotRegisteredException;   
   
    SoftwareWatchdog getSoftwareWatchdog();
    Api getApi();

    ModOptions getModemOptions();
}
