/*
 * Receives the transfers and collections that StoreCore reports after applying them.
 */
package ru.torteza.storage.cash;

import java.util.List;

public interface CashListener {

    void onTransfer(List<Transfer> transfers);

    void onCollect(CashCollection collection);
}
