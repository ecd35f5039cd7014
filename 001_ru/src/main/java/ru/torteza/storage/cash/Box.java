/*
 * Contract for one cash box: its id and description, its counts as map, set or keeper, and
 * removal, full transfer and collection.
 */
package ru.torteza.storage.cash;

import java.util.Map;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.BoxInfo;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.hardware.currency.set.Keeper;

public interface Box {

    int getBoxId();

    BoxInfo getBoxInfo();

    Map<Denomination, Integer> getCounts();

    DenominationSet getDenominationSet();

    Keeper getKeeper();

    boolean isEmpty();

    void removeCounts(Map<Denomination, Integer> counts);

    void transferTo(Box box);

    CashCollection collect();

    /**
     * The physical box behind this one, when its options describe one; null otherwise.
     */
    default PhysicalBox getPhysicalBox() {
        return null;
    }
}
