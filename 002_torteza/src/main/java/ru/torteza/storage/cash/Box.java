package ru.torteza.storage.cash;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import ru.ralriro.currency.Denomination;

/**
 * One compartment of a store. getId is the key for its stored counts and dates, so ids must be
 * unique among boxes that share a storage. Counts passed to refill must be positive.
 */
public interface Box {

	/**
	 * Unique box ID
	 */
	short getId();

	/**
	 * Get box information
	 */
	BoxInfo getBoxInfo();

	/**
	 * Get supported denominations
	 */
	Set<Denomination> getSupportedDenominations();

	/**
	 * Get denominations from box
	 * 
	 * @return counts by denomination
	 */
	Map<Denomination, Integer> getCounts();

	/**
	 * Check for empty (without count)
	 * 
	 * @return true if box is empty else return false
	 */
	boolean isEmpty();

	/**
	 * Refill box (count must be a positive integer)
	 * 
	 * @param counts
	 */
	void refill(Map<Denomination, Integer> counts) throws WrongOperationException;

	/**
	 * Refill box (count must be a positive integer)
	 * 
	 * @param den
	 *            denomination
	 * @param count
	 *            number of denominations
	 */
	void refill(Denomination den, int count) throws WrongOperationException;

	/**
	 * Get last refill date
	 * 
	 * @return date
	 */
	Date getLastRefill();

	/**
	 * Make empty box
	 * 
	 * @return counts of the emptied box
	 */
	Collection empty() throws WrongOperationException;

	/**
	 * Get last empty box date
	 * 
	 * @return date
	 */
	Date getLastEmpty();

	/**
	 * Get physical presentation of box
	 */
	PhysicalBox getPhysicalBox();

}
