/*
 * Runnable that init sets up with a DoubleKeyOperation.
 */
package ru.torteza.hdw.dev.epp.init;

public interface InstallRunnable extends Runnable{
	public void init(DoubleKeyOperation process);	
}
