/*
 * Keeps the count of each denomination per box id in a map, loaded lazily from a serializer-backed
 * cached value and written back whole after each change. Boxes call into it, and every public
 * method is synchronized on the instance, so a load, change and save sequence never interleaves.
 * Mutating methods change a BoxData's counts in place, put it back and save. Transfers and
 * collections also notify listeners. A missing box reads as empty, and denominations that reach
 * zero are removed rather than kept.
 */
package ru.torteza.storage.cash;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.DenominationComparator;
import ru.ralriro.model.hardware.BoxInfo;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.storage.io.CachedValue;
import ru.torteza.storage.io.Serializator;

public class StoreCore {

    private final Logger logger = LoggerFactory.getLogger(StoreCore.class);

    /**
     * Told of collections and transfers; a HashSet gives no fixed notification order.
     */
    private final Set<CashListener> listeners = new HashSet<>();
    /**
     * Null until the first load. After that it is the live map that save wraps and writes.
     */
    private Map<Integer, BoxData> store;
    private CachedValue<StoreWrapper> storage;
    private String name;

    public StoreCore(Serializator serializator, String name) {
        if (serializator == null) {
            throw new NullPointerException("Serializaror is null");
        }
        this.storage = new CachedValue<>(serializator);
        this.name = name;
    }

    /**
     * A missing denomination counts as 0, so new keys need no separate case.
     */
    private static int countOf(BoxData boxData, Denomination den) {
        Integer count = boxData.getCounts().get(den);
        return count != null ? count : 0;
    }

    public synchronized Map<Denomination, Integer> getSortedCounts(Box box) {
        // Returns a fresh copy sorted by the denomination comparator, so callers cannot change the
        // stored counts through it.
        Map<Denomination, Integer> counts = new TreeMap<>(new DenominationComparator());
        counts.putAll(getBoxData(box.getBoxId()).getCounts());
        return counts;
    }

    public synchronized CashCollection collect(Box box) {
        logger.info("{} Clean {}", getLogPrefix(), box);
        BoxData data = getBoxData(box.getBoxId());
        Date collectDate = new Date();
        // The record is replaced by an empty one dated now, keeping the refill date. The old
        // counts map leaves the store, so the result can hold it without copying.
        store.put(box.getBoxId(), new BoxData(new HashMap<>(), collectDate, data.getLastRefill()));
        save();
        // lastEmpty is the previous collection date, or null if the box was never collected.
        CashCollection result = new CashCollection(box.getBoxId(), Collections.unmodifiableMap(data.getCounts()), collectDate, data.getLastEmpty());
        for (CashListener listener : listeners) {
            logger.info("Notify collect: {}", listener);
            listener.onCollect(result);
        }
        return result;
    }

    /**
     * count must be positive, and the denomination type must match the box's FEATURE_USE_COINS flag.
     */
    public synchronized void addCounts(Box box, Denomination den, int count) {
        logger.info(getLogPrefix() + "Add " + box + ", den: " + den + ", counts: " + count);
        validateDenomination(den, count, box.getBoxInfo());
        BoxData boxData = getBoxData(box.getBoxId());
        // For example, 3 of a note plus 2 gives 5, and a note not yet present starts from 0.
        boxData.getCounts().put(den, countOf(boxData, den) + count);
        // getBoxData may return a new record not yet in the store, so it must be put back before
        // saving.
        store.put(box.getBoxId(), boxData);
        save();
    }

    public synchronized void removeCounts(int boxId, Denomination den, int count) {
        logger.info(getLogPrefix() + "Remove " + boxId + ", den: " + den + ", counts: " + count);
        validateCount(den, count);
        BoxData data = getBoxData(boxId);
        int exist = countOf(data, den);
        // With 5 stored, removing 5 deletes the key, removing 3 leaves 2, and removing 6 throws
        // before any change.
        if (exist < count) {
            throw new IllegalArgumentException("Not enough denominations in the box. Required " + count + ", have " + exist);
        }
        if (exist == count) {
            data.getCounts().remove(den);
        } else {
            data.getCounts().put(den, exist - count);
        }
        store.put(boxId, data);
        save();
    }

    public synchronized void removeCounts(int boxId, Map<Denomination, Integer> denCounts) {
        logger.info(getLogPrefix() + "Remove from box#" + boxId + ", counts: " + denCounts);
        BoxData boxData = getBoxData(boxId);
        // All entries are checked before any is applied, so a shortfall leaves the box unchanged.
        for (Map.Entry<Denomination, Integer> entry : denCounts.entrySet()) {
            int exist = countOf(boxData, entry.getKey());
            if (exist < entry.getValue()) {
                throw new IllegalArgumentException("Not enough " + entry.getKey() + " in the box. Required "
                        + entry.getValue() + ", have " + exist);
            }
        }
        for (Map.Entry<Denomination, Integer> entry : denCounts.entrySet()) {
            int exist = countOf(boxData, entry.getKey());
            if (exist == entry.getValue()) {
                boxData.getCounts().remove(entry.getKey());
            } else {
                boxData.getCounts().put(entry.getKey(), exist - entry.getValue());
            }
        }
        store.put(boxId, boxData);
        save();
    }

    public synchronized void transferAll(int boxFrom, int boxTo) {
        logger.info(getLogPrefix() + "Full transferTo " + boxFrom + "->" + boxTo);
        // If the source holds nothing, nothing is moved, saved or announced.
        DenominationSet ds = new DenominationSet(getBoxData(boxFrom).getCounts());
        if (!ds.isEmpty()) {
            moveCounts(boxFrom, boxTo, ds);
            List<Transfer> transfers = new LinkedList<>();
            transfers.add(new Transfer(boxFrom, boxTo, ds));
            for (CashListener listener : listeners) {
                logger.info("Notify transfer: {}", listener);
                listener.onTransfer(transfers);
            }
            // Listeners are notified before the store is saved.
            save();
        }
    }

    public synchronized int getCount(int boxId, Denomination den) {
        Integer count = getBoxData(boxId).getCounts().get(den);
        return count != null ? count : 0;
    }

    public synchronized void transfer(Transfer transfer) {
        // A single transfer goes through the list form so that it gets the same rollback.
        transfer(Collections.singletonList(transfer));
    }

    public synchronized void transfer(List<Transfer> transfers) {
        if (transfers.isEmpty()) {
            return;
        }
        // Loads first so the store is non-null before the backup is copied.
        load();
        // The copy is deep because moveCounts changes BoxData maps in place.
        Map<Integer, BoxData> backup = BoxData.copyOf(store);
        try {
            for (Transfer transfer : transfers) {
                moveCounts(transfer.getBoxFrom(), transfer.getBoxTo(), transfer.getDenominations());
            }
        } catch (RuntimeException e) {
            // Suppose two transfers run and the second lacks notes. The first has already moved
            // its counts, and refilling from the backup undoes that. Nothing is saved and the
            // exception reaches the caller.
            store.clear();
            store.putAll(backup);
            throw e;
        }
        for (CashListener listener : listeners) {
            listener.onTransfer(transfers);
        }
        save();
    }

    /**
     * Neither saves nor notifies; callers do both. Shortfalls are checked per entry, so earlier
     * entries may already be moved when a later one throws.
     */
    private void moveCounts(int boxFrom, int boxTo, DenominationSet ds) {
        logger.info(getLogPrefix() + "Transfer  " + boxFrom + "->" + boxTo + ", ds=" + ds);
        BoxData bdFrom = getBoxData(boxFrom);
        BoxData bdTo = getBoxData(boxTo);
        for (Map.Entry<Denomination, Integer> entry : ds.getCounts().entrySet()) {
            int counterFrom = countOf(bdFrom, entry.getKey());
            int counterTo = countOf(bdTo, entry.getKey());
            if (counterFrom < entry.getValue()) {
                throw new IllegalArgumentException("Total count less zero. Box " + boxFrom + ", " + entry.getKey() + ","
                        + "exist=" + counterFrom + ", requested=" + entry.getValue());
            }
            if (counterFrom == entry.getValue()) {
                bdFrom.getCounts().remove(entry.getKey());
            } else {
                bdFrom.getCounts().put(entry.getKey(), counterFrom - entry.getValue());
            }
            // The target gets its old count plus the moved amount, so 2 there plus 3 moved gives
            // 5.
            bdTo.getCounts().put(entry.getKey(), counterTo + entry.getValue());
        }
        store.put(boxFrom, bdFrom);
        store.put(boxTo, bdTo);
    }

    /**
     * An absent box yields a fresh empty record that is not put into the store.
     */
    private BoxData getBoxData(int boxId) {
        load();
        BoxData boxData = store.get(boxId);
        return boxData != null ? boxData : new BoxData();
    }

    private void load() {
        if (store == null) {
            // Runs once per instance, while store is null, with an empty wrapper given as the
            // default.
            store = storage.getOrDefault(new StoreWrapper(new HashMap<>())).getStore();
            for (Iterator<Map.Entry<Integer, BoxData>> iter = store.entrySet().iterator(); iter.hasNext(); ) {
                BoxData boxData = iter.next().getValue();
                // Records with no dates and no counts carry nothing and are dropped.
                if (boxData.getLastEmpty() == null && boxData.getLastRefill() == null && boxData.getCounts().isEmpty()) {
                    iter.remove();
                }
            }
            logger.info(getLogPrefix() + "Loaded: " + store);
        }
    }

    private void validateDenomination(Denomination den, Integer count, BoxInfo boxInfo) {
        validateCount(den, count);
        // FEATURE_USE_COINS selects TYPE_COIN, otherwise TYPE_NOTE is expected
        int type = boxInfo.isFeatureSupport(BoxInfo.FEATURE_USE_COINS) ? Denomination.TYPE_COIN : Denomination.TYPE_NOTE;
        if (den.getType() != type) {
            throw new IllegalArgumentException("Wrong denomination type");
        }
    }

    private void validateCount(Denomination den, Integer count) {
        if (den == null) {
            throw new IllegalArgumentException("Denomination is null");
        }
        if (count == null) {
            throw new IllegalArgumentException("Count is null");
        }
        // Zero and negative counts are refused, so stored amounts only change by positive steps.
        if (count <= 0) {
            throw new IllegalArgumentException("Count must be positive");
        }
    }

    private void save() {
        logger.info(getLogPrefix() + "Update storage: " + store);
        // The whole map is wrapped and handed to the storage on every save.
        storage.set(new StoreWrapper(store));
    }

    private String getLogPrefix() {
        // Without a name, this instance's Object toString marks the log lines.
        return (name != null ? name : toString()) + ": ";
    }
}
