package ru.torteza.storage.cash;

/**
 * Iteration visits the same boxes as getBoxes. Listeners receive transfers made through the shared
 * storage.
 */
public interface Store extends Iterable<Box> {

	/**
	 * Store (cashbox) title
	 */
	String getTitle();

	/**
	 * Get all boxes
	 * 
	 * @return array
	 */
	Box[] getBoxes();

	/**
	 * Add transfer listener
	 * 
	 * @param listener
	 *            listener
	 */
	void addListener(StoreListener listener);

	/**
	 * Remove transfer listener
	 * 
	 * @param listener
	 *            listener
	 */
	void removeListener(StoreListener listener);

}
