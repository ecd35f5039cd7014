/*
 * Builds the REST client. Server addresses and the timeout come from servers.properties in the
 * device folder, while the point number and API key come from the properties the caller passes in.
 * create loads the server file first, rejects an empty list, validates each setting, and only then
 * constructs RestClient with the suppliers and proxy settings. Any invalid or missing value stops
 * creation with ObvarelClientCreationException.
 */
package pro.obvarel.client.rest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.ProxySettings;
import pro.obvarel.client.ServerAddress;
import pro.obvarel.client.exception.ObvarelClientCreationException;
import pro.obvarel.client.impl.AbstractImplementationFactory;

import proguard.annotation.Keep;

@Keep
public class Factory extends AbstractImplementationFactory {

    private static final String TYPE = "rest";

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Loads servers.properties into the given object, which the caller then reads for other keys
     * too, and collects server.0, server.1 and so on.
     */
    private static List<ServerAddress> getServers(final Properties properties, final File folder) throws ObvarelClientCreationException {
        final List<ServerAddress> result = new ArrayList<>();
        try (final InputStream is = new FileInputStream(new File(folder, "servers.properties"))) {
            properties.load(is);
            int num = 0;
            String value = properties.getProperty("server." + num);
            // Indexes are read in sequence, so a gap ends the list: with only server.0 and
            // server.2 present, only the first is used.
            while (value != null) {
                value = value.trim();
                while (value.endsWith("/")) {
                    value = value.substring(0, value.length() - 1).trim();
                }
                if (value.isBlank()) {
                    throw new ObvarelClientCreationException("URL is empty");
                }
                result.add(new ServerAddress(value));
                num++;
                value = properties.getProperty("server." + num);
            }
            return result;
        } catch (IOException | NumberFormatException e) {
            throw new ObvarelClientCreationException(e);
        }
    }


    @Override
    public BoxBotClient create(final Properties props,
                                       final ProxySettings proxySettings,
                                       final File deviceFolder,
                                       final Supplier<Long> referenceVersionSupplier,
                                       final Supplier<String> instanceIdSupplier) throws ObvarelClientCreationException {
        // init servers
        final Properties serverProps = new Properties();
        // serverProps is filled by getServers, so the timeout below is read from
        // servers.properties, not from props.
        final List<ServerAddress> servers = getServers(serverProps, deviceFolder);
        // check servers
        if (servers.isEmpty()) {
            throw new ObvarelClientCreationException("No servers found");
        }
        // Defaults to 60 seconds when absent; an explicit value must lie in 20..180.
        final int timeoutSeconds = getInt(serverProps, "timeout", 60, 20, 180);
        // init point
        final int point = getInt(props, "point", null, 1, 200_000);
        // No default and no regex, so a missing key yields null, which the check below rejects
        // along with blank keys.
        final String apiKey = getString(props, "apiKey", null, null);
        if (apiKey == null || apiKey.trim().isEmpty()) {
            throw new ObvarelClientCreationException("Api key must be set");
        }
        return new RestClient(point, servers, timeoutSeconds, proxySettings, apiKey, referenceVersionSupplier, instanceIdSupplier);
    }
}
