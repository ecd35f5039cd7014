/*
 * Keeps the counts and the last empty and refill dates of every box in one map keyed by box
 * number. The map is loaded lazily from an ObjectIO on first use, and the whole map is written
 * back after each change. Every public method that touches the map is synchronized, so operations
 * on all boxes share one lock. Box-level calls (refill, add, clear) validate denominations against
 * the box's feature flags, while remove and transfer work on raw box numbers. Listeners registered
 * through Store are told about transfers before the new state is written.
 */
package ru.torteza.storage.cash;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

import ru.ralriro.currency.DenominationComparator;
import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.BoxInfo;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.storage.io.ObjectIO;
import ru.torteza.storage.io.Serializator;

public class InternalStorage {

	private final Logger log = Logger.getLogger(InternalStorage.class);

	/**
	 * Copy-on-write, so the notification loops can iterate while other threads add or remove
	 * listeners through the unsynchronized getListeners.
	 */
	private final Set<StoreListener> listeners = new CopyOnWriteArraySet<>();

	/**
	 * Stays null until checkInit first loads it, and every access path calls checkInit before
	 * touching it.
	 */
	private Map<Integer, BoxData> store;

	private ObjectIO<StoreWrapper> objectIO;

	/**
	 * When null, log lines are prefixed with this object's default toString instead.
	 */
	private String token;

	public InternalStorage(Serializator serializator) {
		this(serializator, null);
	}

	public InternalStorage(Serializator serializator, String token) {
		if (serializator == null) {
			throw new NullPointerException("Serializaror is null");
		}
		objectIO = new ObjectIO<>(serializator);
		this.token = token;
	}

	public Set<StoreListener> getListeners() {
		return listeners;
	}

	public synchronized Map<Denomination, Integer> getCounts(Box box) {
		// Returns a sorted copy, so callers can change the result without affecting the stored
		// counts.
		Map<Denomination, Integer> res = new TreeMap<>(new DenominationComparator());
		res.putAll(getBoxData(box.getBoxId()).getCounts());
		return res;
	}

	public synchronized Date getLastRefill(Box box) {
		return getBoxData(box.getBoxId()).getLastRefill();
	}

	public synchronized Date getLastEmpty(Box box) {
		return getBoxData(box.getBoxId()).getLastEmpty();
	}

	public synchronized Collection clear(Box box) {
		log.info(getToken() + "Clean " + box);
		BoxData bd = getBoxData(box.getBoxId());
		// Replaces the entry with empty counts, stamps a new empty date and keeps the old refill
		// date.
		store.put(box.getBoxId(), new BoxData(new HashMap<Denomination, Integer>(), new Date(), bd.getLastRefill()));
		updateStorage();
		// Returns the pre-clear counts and the previous empty date, not the one just recorded.
		return new Collection(Collections.unmodifiableMap(bd.getCounts()), bd.getLastEmpty());
	}

	public synchronized void refill(Box box, Map<Denomination, Integer> counts) throws WrongOperationException {
		log.info(getToken() + "Refill " + box + ", counts: " + counts);
		checkCounts(counts, box.getBoxInfo());
		// First rejects more than one denomination in the request itself for single-denomination
		// boxes.
		if (!box.getBoxInfo().isFeatureSupport(BoxInfo.FEATURE_SUPPORT_MULTI_DENOMINATION) && counts.size() > 1) {
			throw new WrongOperationException("Box support only one denomination");
		}
		BoxData bd = getBoxData(box.getBoxId());
		// Unless FEATURE_CAN_REFILL_NOT_EMPTY is set, a box with any entry must be emptied before
		// a refill.
		if (!box.getBoxInfo().isFeatureSupport(BoxInfo.FEATURE_CAN_REFILL_NOT_EMPTY) && !bd.getCounts().isEmpty()) {
			throw new WrongOperationException("Box " + box.getBoxId() + " must be empty!");
		}
		// Builds a new map, so a later rejection leaves the stored counts untouched. Adding 5 of A
		// to a box holding 10 of A gives 15.
		Map<Denomination, Integer> res = new HashMap<>(bd.getCounts());
		for (Map.Entry<Denomination, Integer> entry : counts.entrySet()) {
			Integer cnt = bd.getCounts().get(entry.getKey());
			res.put(entry.getKey(), entry.getValue() + (cnt != null ? cnt : 0));
		}
		// Also rejects when the merge creates a mix: a box holding A, refilled with B, ends up
		// with two denominations.
		if (!box.getBoxInfo().isFeatureSupport(BoxInfo.FEATURE_SUPPORT_MULTI_DENOMINATION) && res.size() > 1) {
			throw new WrongOperationException("Box support only one denomination");
		}
		store.put(box.getBoxId(), new BoxData(res, bd.getLastEmpty(), new Date()));
		updateStorage();
	}

	public synchronized void add(Box box, Denomination denomination, int count) {
		log.info(getToken() + "Add " + box + ", den: " + denomination + ", counts: " + count);
		check(denomination, count, box.getBoxInfo());
		BoxData bd = getBoxData(box.getBoxId());
		// Changes the counts in place; the put is still needed because getBoxData returns an
		// unattached BoxData when the box has no entry.
		bd.getCounts().put(denomination, bd.getCounts().getOrDefault(denomination, 0) + count);
		store.put(box.getBoxId(), bd);
		updateStorage();
	}

	public synchronized void remove(Box box, Denomination denomination, int count) {
		remove(box.getBoxId(), denomination, count);
	}

	public synchronized void remove(int boxId, Denomination denomination, int count) {
		log.info(getToken() + "Remove " + boxId + ", den: " + denomination + ", counts: " + count);
		// Only the null and positivity checks apply here, with no coin/note type check, because no
		// BoxInfo is available.
		check(denomination, count);
		BoxData bd = getBoxData(boxId);
		int cnt = bd.getCounts().getOrDefault(denomination, 0);
		if (cnt < count) {
			throw new IllegalArgumentException("Not enough denominations in the box. Required " + count + ", have " + cnt);
		} else if (cnt == count) {
			// Removing the exact amount deletes the entry, so stored maps never keep zero counts.
			bd.getCounts().remove(denomination);
		} else {
			bd.getCounts().put(denomination, cnt - count);
		}
		store.put(boxId, bd);
		updateStorage();
	}

	public synchronized void remove(int boxId, Map<Denomination, Integer> counts) {
		log.info(getToken() + "Remove " + boxId + ", counts: " + counts);
		BoxData bd = getBoxData(boxId);
		// First pass checks every denomination before anything changes, so a shortfall leaves the
		// box as it was.
		for (Map.Entry<Denomination, Integer> entry : counts.entrySet()) {
			int cnt = bd.getCounts().getOrDefault(entry.getKey(), 0);
			if (cnt < entry.getValue()) {
				throw new IllegalArgumentException("Not enough " + entry.getKey() + " in the box. "
						+ "Required " + entry.getValue() + ", have " + cnt);
			}
		}
		for (Map.Entry<Denomination, Integer> entry : counts.entrySet()) {
			int cnt = bd.getCounts().getOrDefault(entry.getKey(), 0);
			if (cnt == entry.getValue()) {
				bd.getCounts().remove(entry.getKey());
			} else {
				bd.getCounts().put(entry.getKey(), cnt - entry.getValue());
			}
		}
		store.put(boxId, bd);
		updateStorage();
	}

	public synchronized void fullTransfer(int fromBoxId, int toBoxId) {
		log.info(getToken() + "Full transfer " + fromBoxId + "->" + toBoxId);
		// Moves everything the source box holds; when it holds nothing, no listener is called and
		// nothing is written.
		DenominationSet ds = new DenominationSet(getBoxData(fromBoxId).getCounts());
		if (!ds.isEmpty()) {
			_transfer(fromBoxId, toBoxId, ds);
			List<Transfer> transfers = new LinkedList<>();
			transfers.add(new Transfer(fromBoxId, toBoxId, ds));
			// Listeners get a one-element list, and they run before the state is persisted.
			for (StoreListener sl : listeners) {
				sl.onTransfers(transfers);
			}
			updateStorage();
		}
	}

	/**
	 * Returns 0 for a denomination the box never held.
	 */
	public synchronized int getCount(int boxId, Denomination den) {
		BoxData bd = getBoxData(boxId);
		Integer cnt = bd.getCounts().get(den);
		return cnt != null ? cnt : 0;
	}

	public synchronized void transfer(List<Transfer> transfers) {
		if (transfers.isEmpty()) {
			return;
		}
		checkInit();
		// Snapshot taken before any transfer runs, because _transfer changes box maps entry by
		// entry and may throw midway.
		Map<Integer, BoxData> backup = BoxData.copyOf(store);
		// Transfers apply in list order, so a later one can use money moved by an earlier one. If
		// one fails, the store is put back as it was.
		try {
			for (Transfer t : transfers) {
				_transfer(t.getBoxFrom(), t.getBoxTo(), t.getDenominations());
			}
		} catch (RuntimeException ex) {
			store.clear();
			store.putAll(backup);
			throw ex;
		}
		for (StoreListener sl : listeners) {
			sl.onTransfers(transfers);
		}
		updateStorage();
	}

	private void _transfer(int fromBoxId, int toBoxId, DenominationSet ds) {
		log.info(getToken() + "Transfer  " + fromBoxId + "->" + toBoxId + ", ds=" + ds);
		// Both boxes may come back as fresh unattached BoxData, which the puts at the end store
		// into the map.
		BoxData fromBox = getBoxData(fromBoxId);
		BoxData toBox = getBoxData(toBoxId);
		for (Map.Entry<Denomination, Integer> entry : ds.getCounts().entrySet()) {
			int countFrom = fromBox.getCounts().getOrDefault(entry.getKey(), 0);
			int countTo = toBox.getCounts().getOrDefault(entry.getKey(), 0);
			// Taking 3 from a box holding 2 throws; an earlier denomination in the same call has
			// already been moved, so transfer restores the backup.
			if (countFrom < entry.getValue()) {
				throw new IllegalArgumentException("Total count less zero. Box " + fromBoxId + ", " + entry.getKey()
						+ ",exist=" + countFrom + ", requested=" + entry.getValue());
			} else if (countFrom == entry.getValue()) {
				fromBox.getCounts().remove(entry.getKey());
			} else {
				fromBox.getCounts().put(entry.getKey(), countFrom - entry.getValue());
			}
			// The destination is never checked against capacity or feature flags.
			toBox.getCounts().put(entry.getKey(), countTo + entry.getValue());
		}
		store.put(fromBoxId, fromBox);
		store.put(toBoxId, toBox);
	}

	/**
	 * A missing box reads as empty counts with null dates; callers that change it must put it back
	 * into the store.
	 */
	private BoxData getBoxData(int boxId) {
		checkInit();
		BoxData bd = store.get(boxId);
		return bd != null ? bd : new BoxData();
	}

	private void checkInit() {
		if (store == null) {
			// Reads the persisted store, handing ObjectIO a wrapper around an empty map.
			this.store = objectIO.read(new StoreWrapper(new HashMap<Integer, BoxData>())).getStore();
			// drop entries that carry no data at all
			for (Iterator<Map.Entry<Integer, BoxData>> it = this.store.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Integer, BoxData> e = it.next();
				BoxData bd = e.getValue();
				if (bd.getLastEmpty() == null && bd.getLastRefill() == null && bd.getCounts().isEmpty()) {
					it.remove();
				}
			}
			log.info(getToken() + "Loaded: " + store);
		}
	}

	private void checkCounts(Map<Denomination, Integer> counts, BoxInfo boxInfo) {
		if (counts == null) {
			throw new NullPointerException("Counts");
		}
		for (Map.Entry<Denomination, Integer> entry : counts.entrySet()) {
			check(entry.getKey(), entry.getValue(), boxInfo);
		}
	}

	private void check(Denomination den, Integer count, BoxInfo boxInfo) {
		check(den, count);
		// Boxes with FEATURE_USE_COINS need TYPE_COIN. All others need TYPE_NOTE.
		int type = boxInfo.isFeatureSupport(BoxInfo.FEATURE_USE_COINS) ? Denomination.TYPE_COIN : Denomination.TYPE_NOTE;
		if (den.getType() != type) {
			throw new IllegalArgumentException("Wrong denomination type");
		}
	}

	private void check(Denomination den, Integer count) {
		if (den == null) {
			throw new IllegalArgumentException("Denomination is null");
		}
		if (count == null) {
			throw new IllegalArgumentException("Count is null");
		}
		if (count <= 0) {
			throw new IllegalArgumentException("Count must be positive");
		}
	}

	/**
	 * Rewrites the entire map on every change, not only the box that changed.
	 */
	private void updateStorage() {
		log.info(getToken() + "Update storage: " + store);
		objectIO.write(new StoreWrapper(store));
	}

	private String getToken() {
		return (token != null ? token : toString()) + ": ";
	}

}
