/*
 * Listener a cash-in operation takes through addOperationListener, notified by onChangeKeeper.
 */
package ru.torteza.hdw.dev.cashacc;

public interface CashInOperationListener {
	void onChangeKeeper();
}
