package ru.torteza.hdw.dev.cpd;

import ru.ralriro.currency.Denomination;

/**
 * Слушает уведомления от драйверов кэш-приёмников о том, что был задетектирован
 * очередной номинал.
 * <p>
 */
public interface DenominationListener {
    /**
     * CashAcceptorDriver calls this for stacked notes whose type does not match its own.
     */
    void notifyDenomination(Denomination denomination);
}
