/*
 * Immutable options for a bill acceptor: whether a coin acceptance module is attached, and the
 * payout profile name. BvrSection fills them from XML, with false and an empty string as defaults.
 */
package ru.torteza.hdw.dev.cashacc;

public class BvrOptions {
	/**
	 * Подключен модуль приема монет.
	 */
	private final boolean coinAccConnected;
	/**
	 * Профиль выдачи купюр.
	 */
	private final String payoutProfile;

	public BvrOptions(boolean coinAccConnected, String payoutProfile) {
		this.coinAccConnected = coinAccConnected;
		this.payoutProfile = payoutProfile;
	}

	public boolean isCoinAccConnected() {
		return coinAccConnected;
	}

	public String getPayoutProfile() {
		return payoutProfile;
	}

	@Override
	public String toString() {
		return "BvrOptions{" + "coinAccConnected=" + coinAccConnected + ", payoutProfile=" +
				payoutProfile + '}';
	}
}
