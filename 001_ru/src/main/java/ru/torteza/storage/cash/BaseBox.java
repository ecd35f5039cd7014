/*
 * Box that holds only its id, description and options, and reads or changes its cash through a
 * shared StoreCore keyed by id. Each read asks the store for a fresh sorted copy of the counts, so
 * the box never caches amounts. Removals, transfers and collection are passed on to the store,
 * which saves them and notifies its listeners.
 */
package ru.torteza.storage.cash;

import java.util.Map;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.BoxInfo;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.hardware.currency.set.Keeper;

public class BaseBox implements Box {

    private final int boxId;
    private final BoxInfo boxInfo;
    private final StoreCore storeCore;
    private final BoxOptions boxOptions;
    private final Producer producer;

    /**
     * Builds a box with no options, which falls through to a DefaultProducer.
     */
    public BaseBox(int boxId, BoxInfo boxInfo, StoreCore storeCore) {
        this(boxId, boxInfo, storeCore, null);
    }

    public BaseBox(int boxId, BoxInfo boxInfo, StoreCore storeCore, BoxOptions boxOptions) {
        this(boxId, boxInfo, storeCore, boxOptions, new DefaultProducer());
    }

    /**
     * boxInfo, storeCore and producer are required, while boxOptions may be null. The id must lie
     * in 0..10.
     */
    public BaseBox(int boxId, BoxInfo boxInfo, StoreCore storeCore, BoxOptions boxOptions, Producer producer) {
        if (boxInfo == null) {
            throw new NullPointerException("BoxInfo is null");
        }
        if (storeCore == null) {
            throw new NullPointerException("StoreCore is null");
        }
        if (producer == null) {
            throw new NullPointerException("Producer is null");
        }
        BoxUtils.checkBoxId(boxId);
        this.boxId = boxId;
        this.boxInfo = boxInfo;
        this.storeCore = storeCore;
        this.boxOptions = boxOptions;
        this.producer = producer;
    }

    @Override
    public int getBoxId() {
        return boxId;
    }

    @Override
    public BoxInfo getBoxInfo() {
        return boxInfo;
    }

    @Override
    public Map<Denomination, Integer> getCounts() {
        return storeCore.getSortedCounts(this);
    }

    @Override
    public DenominationSet getDenominationSet() {
        // Each call wraps a new copy, so the returned set does not follow later changes to the
        // box.
        return new DenominationSet(storeCore.getSortedCounts(this));
    }

    @Override
    public Keeper getKeeper() {
        return new Keeper(storeCore.getSortedCounts(this));
    }

    @Override
    public void removeCounts(Map<Denomination, Integer> counts) {
        // The store checks every denomination before removing any, so a shortfall leaves this box
        // unchanged.
        storeCore.removeCounts(boxId, counts);
    }

    @Override
    public void transferTo(Box box) {
        // Moves every count of this box to the target's id, and an empty box moves nothing.
        storeCore.transferAll(boxId, box.getBoxId());
    }

    @Override
    public CashCollection collect() {
        // FEATURE_CAN_EMPTY: the box supports collection
        if (!getBoxInfo().isFeatureSupport(BoxInfo.FEATURE_CAN_EMPTY)) {
            // Boxes without the feature throw before the store is touched.
            throw new WrongOperationException("Collection is not supported");
        }
        return storeCore.collect(this);
    }

    @Override
    public boolean isEmpty() {
        Map<Denomination, Integer> counts = storeCore.getSortedCounts(this);
        // Empty means no entries, or only counts of zero or less. For example, {note: 0} is empty.
        if (counts.isEmpty()) {
            return true;
        }
        for (Integer count : counts.values()) {
            if (count > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public PhysicalBox getPhysicalBox() {
        // Only options that are also a PhysicalBox are returned, and null options give null.
        return boxOptions instanceof PhysicalBox ? (PhysicalBox) boxOptions : null;
    }

    @Override
    public String toString() {
        return "BaseBox{" + "boxId=" + boxId + ", boxInfo=" + boxInfo + '}';
    }
}
