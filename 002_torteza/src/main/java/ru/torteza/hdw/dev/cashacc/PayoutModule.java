package ru.torteza.hdw.dev.cashacc;

import ru.torteza.hdw.dev.cashdisp.PayoutBySetOperation;
import ru.torteza.hdw.dev.cashdisp.PayoutException;

/**
 * Payout (recycling) unit of a cash acceptor; see CashAcceptorDriver#getPayoutApi.
 */
public interface PayoutModule {

	/**
	 * Dispenses the operation's counts and reports the outcome to its listener.
	 */
	void payout(PayoutBySetOperation operation) throws PayoutException;
}
