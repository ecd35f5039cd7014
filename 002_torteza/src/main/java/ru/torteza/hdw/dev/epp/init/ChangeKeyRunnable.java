/*
 * Runnable that init sets up with a DoubleKeyOperation and one of the two mode constants.
 */
package ru.torteza.hdw.dev.epp.init;

public interface ChangeKeyRunnable extends Runnable{
	
	public static final int REMOVE_INSTALL_ADMINISTRATOR_A = 0;
	public static final int REMOVE_INSTALL_ADMINISTRATOR_B = 1;
	
	
	public void init(
			DoubleKeyOperation process,
			int mode);	
	
}
