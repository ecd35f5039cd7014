/*
 * Gives a created pin pad device and its threads.
 */
package ru.torteza.hdw.dev.epp;

import java.util.List;

public interface EppDriver {

    EncryptedPinPad getEpp();
    
    List<Thread> getThreads();
}
