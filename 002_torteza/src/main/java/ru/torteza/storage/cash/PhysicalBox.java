/*
 * Describes the hardware side of a box: its device state, whether it can be operated, and its
 * empty channels.
 */
package ru.torteza.storage.cash;

import java.util.List;

import ru.torteza.hdw.dev.cashdisp.BoxState;
import ru.torteza.hdw.dev.cashdisp.EmptyChannel;

public interface PhysicalBox extends BoxOptions {

	BoxState getState();

	boolean isOpearable();

	List<EmptyChannel> getEmptyChannels();

}
