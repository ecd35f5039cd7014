package ru.torteza.storage.cash;

import java.util.List;

/**
 * The listener that is to be notified about store transfers.
 */
public interface StoreListener {

	/**
	 * Be called after transfers into store
	 * 
	 * @param transfers
	 */
	void onTransfers(List<Transfer> transfers);

}
