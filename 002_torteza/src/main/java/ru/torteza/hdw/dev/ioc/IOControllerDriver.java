/*
 * Gives access to an IOController and to a list of threads.
 */
package ru.torteza.hdw.dev.ioc;

import java.util.List;

public interface IOControllerDriver {
   public IOController getIOController();
   public List<Thread> getThreads();
}
