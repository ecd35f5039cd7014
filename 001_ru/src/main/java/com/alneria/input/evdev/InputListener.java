/*
 * Receives each InputEvent that an EventDevice reads, on its reader thread.
 */
package com.alneria.input.evdev;

public interface InputListener {
	void onEvent(InputEvent event);
}
