/*
 * Helpers for factories that read typed, validated settings from Properties and turn every problem
 * into ObvarelClientCreationException, so a factory's create method fails with one checked type.
 */
package pro.obvarel.client.impl;

import java.util.Properties;

import pro.obvarel.client.IImplementationFactory;
import pro.obvarel.client.exception.ObvarelClientCreationException;

public abstract class AbstractImplementationFactory implements IImplementationFactory {

    /**
     * Returns the property or the default; when matches is non-null, the whole value must match
     * that regex or creation fails.
     */
    protected String getString(final Properties properties, final String key, final String defaultValue, final String matches) throws ObvarelClientCreationException {
        final String value = properties.getProperty(key, defaultValue);
        if (matches != null) {
            if (!value.matches(matches)) {
                throw new ObvarelClientCreationException("Value '" + value + "' with key='" + key + "' is not matches regex='" + matches + "'");
            }
        }
        return value;
    }

    protected int getInt(final Properties properties, final String key, final Integer defaultValue, final Integer min, final Integer max) throws ObvarelClientCreationException {
        // An absent key falls back to the default, or fails when no default is given, but a key
        // that is present with only spaces fails instead of using the default.
        final String attr = properties.getProperty(key);
        if (attr == null) {
            if (defaultValue == null) {
                throw new ObvarelClientCreationException("Value with key='" + key + "' is not found");
            }
            return defaultValue;
        }
        final String value = attr.trim();
        if (value.isEmpty()) {
            throw new ObvarelClientCreationException("Value with key='" + key + "' is empty");
        }
        try {
            final int result = Integer.parseInt(value);
            // Bounds are inclusive and optional: with min 20 and max 180, " 45 " trims to 45 and
            // passes, 20 passes, and 19 fails.
            if (min != null) {
                if (result < min) {
                    throw new ObvarelClientCreationException("Value must be more or equal " + min);
                }
            }
            if (max != null) {
                if (result > max) {
                    throw new ObvarelClientCreationException("Value must be less or equal " + max);
                }
            }
            return result;
        } catch (NumberFormatException e) {
            throw new ObvarelClientCreationException(e);
        }
    }
}
