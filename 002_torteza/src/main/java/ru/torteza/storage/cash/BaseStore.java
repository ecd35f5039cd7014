/*
 * Groups a titled, non-empty array of boxes over one InternalStorage and iterates over them in
 * array order. Listener registration is forwarded to the storage's listener set, so every store
 * built on the same storage shares the same listeners.
 */
package ru.torteza.storage.cash;

import java.util.Arrays;
import java.util.Iterator;

/**
 * @see Store
 */
public class BaseStore implements Store {

	private final String title;

	/**
	 * Returned and iterated as the same array, without copying.
	 */
	private final Box[] boxes;

	private final InternalStorage storage;

	public BaseStore(String title, Box[] boxes, InternalStorage storage) {
		if (title == null) {
			throw new NullPointerException("Title is null");
		}
		if (boxes == null) {
			throw new NullPointerException("Boxes is null");
		}
		// A store with zero boxes is rejected, so getBoxes always has at least one element.
		if (boxes.length == 0) {
			throw new IllegalArgumentException("Boxes is empty");
		}
		if (storage == null) {
			throw new NullPointerException("StoreData is null");
		}
		this.title = title;
		this.boxes = boxes;
		this.storage = storage;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public Box[] getBoxes() {
		return boxes;
	}

	@Override
	public void addListener(StoreListener listener) {
		check(listener);
		// The listener set belongs to the InternalStorage; adding the same listener twice keeps a
		// single entry.
		storage.getListeners().add(listener);
	}

	@Override
	public void removeListener(StoreListener listener) {
		check(listener);
		storage.getListeners().remove(listener);
	}

	private void check(StoreListener listener) {
		if (listener == null) {
			throw new NullPointerException("StoreListener is null");
		}
	}

	@Override
	public Iterator<Box> iterator() {
		// The list view is backed by the array, so its iterator does not support remove.
		return Arrays.asList(boxes).iterator();
	}

}
