package ru.torteza.hdw.dev.cashacc;

import java.util.Set;
import java.util.SortedSet;

import ru.ralriro.currency.Denomination;
import ru.torteza.hdw.base.Device;
import ru.torteza.hdw.dev.cpd.DenominationListener;

/**
 * Cash acceptor that is also a Device. It adds access to currencies, denominations and listeners.
 */
public interface CashAcceptorDevice extends CashAcceptor, Device {
	/**
	 * @return Возвращает основную валюту.
	 */
	String getMainCurrency();

	/**
	 * All accepted currencies; getMainCurrency returns the primary one.
	 */
	Set<String> getCurrencies();

	/**
	 * @return Возвращает список номиналов, сортированый
	 * ото мельших к большим.
	 */
	SortedSet<Denomination> getDenominations();

	/**
	 * @return Возвращает список номиналов для заданной валюты,
	 * сортированый ото мельших к большим.
	 */
	SortedSet<Denomination> getDenominations(String currency);

	/**
	 * Выполняет принудительный перезапуск устройства.
	 */
	void reinit();

	/**
	 * Добавляет к модулю слушателя {@link DenominationListener}.
	 */
	void addStackListener(DenominationListener listener);

	void removeStackListener(DenominationListener listener);

	/**
	 * Paired with removeEventListener for unregistering.
	 */
	void addEventListener(EventListener listener);

	void removeEventListener(EventListener listener);
}
