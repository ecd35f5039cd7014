/*
 * Builds a BoxBotClient from the connector.properties file in a base directory and picks the
 * implementation by the file's type property. Implementations are found once through ServiceLoader
 * when the class loads and are indexed by getType. createClient checks and loads the file, looks
 * up the factory and passes it the properties, proxy settings, directory and both suppliers.
 */
package pro.obvarel.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.function.Supplier;

import pro.obvarel.client.exception.ObvarelClientCreationException;

public class ClientFactory {

    /**
     * Filled once in the static block. When two implementations report the same type, the one
     * loaded later replaces the earlier one.
     */
    private static final Map<String, IImplementationFactory> factories = new HashMap<>();

    static {
        for (IImplementationFactory factory : ServiceLoader.load(IImplementationFactory.class)) {
            factories.put(factory.getType(), factory);
        }
    }

    public static BoxBotClient createClient(File baseDir,
                                            ProxySettings proxySettings,
                                            Supplier<Long> localRefVerProvider,
                                            Supplier<String> instanceIdProvider) throws ObvarelClientCreationException {

        final File file = new File(baseDir, "connector.properties");

        // baseDir must be non-null, because it is dereferenced here. Both a missing directory and
        // an unreadable file give the same not-found error.
        if (!baseDir.isDirectory() || !file.canRead()) {
            throw new ObvarelClientCreationException("Configuration file '" + file.getAbsolutePath() + "' is not found");
        }

        try (InputStream stream = new FileInputStream(file)) {
            final Properties properties = new Properties();

            properties.load(stream);

            // A missing property falls back to "rest". Only a key present with an empty value
            // reaches the error below.
            final String type = properties.getProperty("type", "rest");

            if (type == null || type.isEmpty()) {
               throw new ObvarelClientCreationException("Property 'type' is not found or empty");
            }

            final IImplementationFactory factory = factories.get(type);

            if (factory == null) {
                throw new ObvarelClientCreationException("Factory for '" + type + "' is not found");
            }

            // Any ObvarelClientCreationException thrown by the factory passes through unchanged.
            return factory.create(properties, proxySettings, baseDir, localRefVerProvider, instanceIdProvider);
        } catch (IOException e) {
            // I/O failures while opening or reading the file are wrapped in the creation
            // exception.
            throw new ObvarelClientCreationException(e);
        }
    }
}
