/*
 * Immutable description of a pin pad model: a feature bit set, watchdog timeout bounds and
 * reinstall key settings. EppFactory builds it from a descriptor properties file.
 */
package ru.torteza.hdw.dev.epp;

/**
 * Описатель шифрующего PIN-PAD
 */
public class EppDescriptor {

    /**
     * Feature flags are single bits, so they can be combined with OR in the features value.
     */
    public static final int FEATURE_REMOVE_INSTALL_AUTH = 0x01;
    public static final int FEATURE_WATCHDOG = 0x02;
    private final int features;
    private final int minWatchdogTimeout;
    private final int maxWatchdogTimeout;
    private final String reinstallKeyValue;
    private final int reinstallKeyLenght;

    public EppDescriptor(int features, int minWatchdogTimeout,
            int maxWatchdogTimeout, String reinstallKeyValue, int reinstallKeyLenght) {
        this.features = features;
        this.minWatchdogTimeout = minWatchdogTimeout;
        this.maxWatchdogTimeout = maxWatchdogTimeout;
        this.reinstallKeyValue = reinstallKeyValue;
        this.reinstallKeyLenght = reinstallKeyLenght;
    }

    public boolean isFeatureSupported(int feature) {
        // Tests the bit with AND. For example, features 0x03 support both flags, features 0x01
        // reject FEATURE_WATCHDOG, and a feature argument of 0 always gives false.
        return (features & feature) > 0;
    }

    public int getFeatures() {
        return features;
    }

    public int getMinWatchdogTimeout() {
        return minWatchdogTimeout;
    }

    public int getMaxWatchdogTimeout() {
        return maxWatchdogTimeout;
    }

    public String getReinstallKeyValue() {
        return reinstallKeyValue;
    }

    public int getReinstallKeyLenght() {
        return reinstallKeyLenght;
    }

    @Override
    public String toString() {
        return "EppDescriptor{" + "features=" + features + ", minWatchdogTimeout=" + minWatchdogTimeout + ", maxWatchdogTimeout=" + maxWatchdogTimeout + ", reinstallKeyValue=" + reinstallKeyValue + ", reinstallKeyLenght=" + reinstallKeyLenght + '}';
    }
}
