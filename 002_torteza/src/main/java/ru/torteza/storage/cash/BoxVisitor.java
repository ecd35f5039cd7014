package ru.torteza.storage.cash;

/**
 * Has a single method, so it can be given as a lambda.
 */
public interface BoxVisitor {

	/**
	 * Be called for every box into store
	 * 
	 * @param box
	 */
	void onBox(Box box);

}
