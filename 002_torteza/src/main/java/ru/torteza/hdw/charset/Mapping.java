/*
 * Holds the two tables for one encoding: direct maps each character to the byte it encodes to, and
 * reverse maps each byte to its character. Both maps are kept as passed, not copied.
 */
package ru.torteza.hdw.charset;

import java.util.Map;

class Mapping {
	private final Map<Character, Byte> direct;
	private final Map<Byte, Character> reverse;

	public Mapping(Map<Character, Byte> direct, Map<Byte, Character> reverse) {
		this.direct = direct;
		this.reverse = reverse;
	}

	public Map<Character, Byte> getDirect() {
		return direct;
	}

	public Map<Byte, Character> getReverse() {
		return reverse;
	}

	@Override
	public String toString() {
		return "Mapping{" + '}';
	}
}
