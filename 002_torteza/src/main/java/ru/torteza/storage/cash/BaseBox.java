/*
 * Ties one box number to its descriptor and to a shared InternalStorage that holds the box's
 * counts and dates, so BaseBox itself keeps no money state. Reads such as getCounts, getLastRefill
 * and isEmpty go straight to the storage with this box as the key. Refill and empty first check
 * the BoxInfo feature flags and then delegate to the storage. Supported denominations come from
 * the Producer, not from what the box currently holds.
 */
package ru.torteza.storage.cash;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.ralriro.currency.Denomination;

/**
 * @see Box
 */
public class BaseBox implements Box {

	/**
	 * Validated by StoreUtils.checkBoxId in the full constructor.
	 */
	private final short boxId;

	private final BoxInfo boxInfo;

	private final InternalStorage storage;

	/**
	 * May be null, because the two shorter constructors pass null.
	 */
	private final PhysicalBox physicalBox;

	/**
	 * Never null; the shorter constructors supply a VoidProducer.
	 */
	private final Producer producer;

	public BaseBox(short boxId, BoxInfo boxInfo, InternalStorage storage) {
		this(boxId, boxInfo, storage, null);
	}

	public BaseBox(short boxId, BoxInfo boxInfo, InternalStorage storage, PhysicalBox physicalBox) {
		this(boxId, boxInfo, storage, physicalBox, new VoidProducer());
	}

	/**
	 * boxInfo, storage and producer must be non-null or a NullPointerException is thrown;
	 * physicalBox alone may be null.
	 */
	public BaseBox(short boxId, BoxInfo boxInfo, InternalStorage storage, PhysicalBox physicalBox, Producer producer) {
		if (boxInfo == null) {
			throw new NullPointerException("BoxInfo is null");
		}
		if (storage == null) {
			throw new NullPointerException("StoreCore is null");
		}
		if (producer == null) {
			throw new NullPointerException("Producer is null");
		}
		StoreUtils.checkBoxId(boxId);
		this.boxId = boxId;
		this.boxInfo = boxInfo;
		this.storage = storage;
		this.physicalBox = physicalBox;
		this.producer = producer;
	}

	@Override
	public short getId() {
		return boxId;
	}

	@Override
	public BoxInfo getBoxInfo() {
		return boxInfo;
	}

	@Override
	public Map<Denomination, Integer> getCounts() {
		return storage.getCounts(this);
	}

	@Override
	public void refill(Denomination den, int count) throws WrongOperationException {
		// Wraps the single pair in a one-entry map so both refill forms share the feature check
		// and InternalStorage's count and type validation.
		Map<Denomination, Integer> counts = new HashMap<>();
		counts.put(den, count);
		refill(counts);
	}

	@Override
	public void refill(Map<Denomination, Integer> counts) throws WrongOperationException {
		// Refused unless bit FEATURE_CAN_REFILL (2) is set; positivity, coin/note type and
		// single-denomination rules are enforced later in InternalStorage.refill.
		if (!getBoxInfo().isFeatureSupport(BoxInfo.FEATURE_CAN_REFILL)) {
			throw new WrongOperationException("Operation is not supported");
		}
		storage.refill(this, counts);
	}

	@Override
	public Date getLastRefill() {
		return storage.getLastRefill(this);
	}

	@Override
	public Collection empty() throws WrongOperationException {
		// Needs FEATURE_CAN_EMPTY; the returned Collection carries the counts as they were before
		// emptying.
		if (!getBoxInfo().isFeatureSupport(BoxInfo.FEATURE_CAN_EMPTY)) {
			throw new WrongOperationException("Operation is not supported");
		}
		return storage.clear(this);
	}

	@Override
	public Date getLastEmpty() {
		return storage.getLastEmpty(this);
	}

	@Override
	public String toString() {
		return "BaseBox{" + "boxId=" + boxId + ", boxInfo=" + boxInfo + '}';
	}

	@Override
	public PhysicalBox getPhysicalBox() {
		return physicalBox;
	}

	@Override
	public boolean isEmpty() {
		// The box counts as empty when there are no entries or when every count is zero or less:
		// {} and {A=0} give true, {A=0, B=3} gives false.
		Map<Denomination, Integer> content = storage.getCounts(this);
		if (content.isEmpty()) {
			return true;
		}
		for (Integer cnt : content.values()) {
			if (cnt > 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Set<Denomination> getSupportedDenominations() {
		return producer.getDenominations();
	}

}
