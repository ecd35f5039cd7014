/*
 * Wraps a bit set of scanner features. isFeatureSupport is true when any bit of the given mask is
 * set; for example, features 1 supports FEATURE_KEYBOARD_MODE.
 */
package ru.torteza.hdw.dev.barcode;

@SuppressWarnings("WeakerAccess")
public class Descriptor {
	public static final int FEATURE_KEYBOARD_MODE = 1;
	
	private final int features;
	
	public Descriptor(int features) {
		this.features = features;
	}
	
	public final boolean isFeatureSupport(int feature) {
		return (getFeatures() & feature) > 0;
	}
	
	public int getFeatures() {
		return features;
	}
}
