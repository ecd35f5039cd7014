/*
 * Holds a payout profile's name, title and option map; toString is the only way the class exposes
 * them.
 */
package ru.torteza.hdw.dev.cashacc;

import java.util.Map;

/**
 * Payout profile of a cash acceptor, named by BvrOptions#getPayoutProfile.
 */
public class PayoutProfile {

	private final String name;

	private final String title;

	private final Map<String, String> options;

	public PayoutProfile(String name, String title, Map<String, String> options) {
		this.name = name;
		this.title = title;
		// The map is stored as passed, so later changes by the caller show up in toString.
		this.options = options;
	}

	@Override
	public String toString() {
		return "PayoutProfile{" + "name=" + name + ", title=" + title + ", options=" + options + '}';
	}
}
