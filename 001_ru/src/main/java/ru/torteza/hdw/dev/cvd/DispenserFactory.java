/*
 * Static entry point that turns a DispenserConfiguration into a DispenserHandle. When the class is
 * first loaded, ServiceLoader collects every ImplementationFactory on the classpath into a list
 * that is not changed afterwards. create picks the first factory whose device description matches
 * the configured type and delegates to it. When no factory matches, a CreatingException names the
 * type.
 */
package ru.torteza.hdw.dev.cvd;

import java.util.LinkedList;
import java.util.List;
import java.util.ServiceLoader;

import ru.torteza.hdw.ArgumentValidator;
import ru.torteza.hdw.CreatingException;

public final class DispenserFactory extends ArgumentValidator {

    /**
     * Filled once in the static block, in ServiceLoader iteration order, which decides which
     * factory wins when two match.
     */
    private static final List<ImplementationFactory> factories = new LinkedList<>();

    static {
        for (ImplementationFactory f : ServiceLoader.load(ImplementationFactory.class)) {
            factories.add(f);
        }
    }

    public static DispenserHandle create(DispenserConfiguration configuration) throws CreatingException {
        return findImplementationFactory(configuration.getType()).create(configuration);
    }

    private static ImplementationFactory findImplementationFactory(final String type) throws CreatingException {
        for (ImplementationFactory cdf : factories) {
            // The first match returns at once, so later factories for the same type are never
            // used.
            if (cdf.getDeviceDescription().matchesType(type)) {
                return cdf;
            }
        }
        throw new CreatingException("Factory for type='" + type + "' is not found");
    }

}
