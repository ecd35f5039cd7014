/*
 * A device that offers a cash-in module and its box storage group.
 */
package ru.torteza.hdw.dev.cpd;

import ru.torteza.hdw.base.Device;
import ru.torteza.storage.cash.BoxGroup2;

public interface CashInDevice extends Device {

    CashInModule getCashIn();

    BoxGroup2 getStorage();

}
