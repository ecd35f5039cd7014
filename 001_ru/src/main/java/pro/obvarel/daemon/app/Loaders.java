/*
 * Groups startup tasks run as Runnables. SystemPropertiesDumper logs all Java system properties.
 * NativeVersionLoader and BouncyCastleLoader extend AbstractLoader, which runs their load step,
 * logs success or failure, and marks completion.
 */
package pro.obvarel.daemon.app;

import java.security.Security;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.BasePort;

final class Loaders {

    private static final Logger LOG = LoggerFactory.getLogger("pro.obvarel.daemon.app.Loaders");

    static class SystemPropertiesDumper implements Runnable {

        @Override
        public void run() {
            LOG.info("Java properties");
            // The TreeMap orders names alphabetically, so the log lists properties in a fixed
            // order; blank names are skipped.
            SortedMap<String, String> sorted = new TreeMap<>();
            for (String propertyName : System.getProperties().stringPropertyNames()) {
                if (propertyName == null || propertyName.trim().isEmpty()) {
                    continue;
                }
                sorted.put(propertyName, System.getProperty(propertyName));
            }
            for (Map.Entry<String, String> entry : sorted.entrySet()) {
                LOG.info("   {}: '{}'", entry.getKey(), entry.getValue());
            }
            LOG.info("");
        }
    }

    public static class NativeVersionLoader extends AbstractLoader {

        @Override
        protected void load() {
            // Only calls the native version lookup and discards its result; any error is caught
            // and logged by AbstractLoader.run.
            BasePort.getNativeVersion();
        }
    }

    static class BouncyCastleLoader extends AbstractLoader {

        private final Logger logger =
                LoggerFactory.getLogger("pro.obvarel.daemon.app.Loaders.BouncyCastleLoader");

        @Override
        protected void load() {
            logger.info("Add security provider: org.bouncycastle.jce.provider.BouncyCastleProvider");
            // Security.addProvider appends the provider after those already installed and does
            // nothing if a provider with the same name is present.
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    abstract static class AbstractLoader implements Runnable {

        private boolean done;

        @Override
        public void run() {
            // Runs load under this instance's monitor, then sets done and calls notifyAll even
            // when load threw, so a thread waiting on this loader wakes in both outcomes. Catching
            // Throwable keeps a failed load from reaching the thread that runs the loader.
            synchronized (this) {
                try {
                    load();
                    LOG.info("Done!");
                } catch (Throwable ex) {
                    LOG.error("Error on load", ex);
                }
                done = true;
                notifyAll();
            }
        }

        protected abstract void load();
    }
}
