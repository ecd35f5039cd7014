package ru.torteza.hdw.dev.cashacc;

/**
 * Feature bits that CashAcceptorFactory reads from the "bvr" feature lookup.
 */
public class CashAcceptorDescriptor {
	/**
	 * Поддерживается подключение монетоприемника.
	 */
	public final static int FEATURE_CAN_ATTACH_COIN_ACCEPTOR = 1;
	/**
	 * Доступны операции с пачками через CashAcceptorDriver.getPayoutApi().
	 */
	public final static int FEATURE_PACK = 2;
	/**
	 * Доступен рецайклинг/пейаут.
	 */
	public final static int FEATURE_EQUIPPED_PAYOUT = 4;
	/**
	 * Требуется напоминать, в каких валютах принята купюра.
	 */
	public final static int FEATURE_NOMINAL_BINDING_REQUERY = 8;
	
	private final int features;

	public CashAcceptorDescriptor(int features) {
		this.features = features;
	}
	
	/**
	 * Returns true if any bit of feature is set. A feature of 0 always gives false.
	 */
	public final boolean isFeatureSupport(int feature) {
		return (getFeatures() & feature) > 0;
	}
	
	public int getFeatures() {
		return features;
	}
}
