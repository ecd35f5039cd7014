/*
 * Callbacks for one key being entered: onBegin at the start, then onAppend with the current
 * length.
 */
package ru.torteza.hdw.dev.epp.init;

public interface KeyInputListener{	
	public void onBegin();
	
	public void onAppend(int keylen);
	
}
