package ru.torteza.hdw.dev.cashacc;

/**
 * Holds the sorter profile name for a coin acceptor, stored as given, null included.
 */
public class CvrOptions {
	private final String sorterProfile;

	public CvrOptions(String sorterProfile) {
		this.sorterProfile = sorterProfile;
	}

	public String getSorterProfile() {
		return sorterProfile;
	}

	@Override
	public String toString() {
		return "CoinAccOptions{" + "sorterProfile=" + sorterProfile + '}';
	}
}
