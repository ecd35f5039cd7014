/*
 * Deferred change that a finished search task applies to the shared SearchResult.
 */
package ru.torteza.hardware.search;

public interface ResultAction {
	void apply(SearchResult results);
}
