/*
 * Service-provider contract: each implementation names its type and builds a client from the
 * connector properties, proxy settings, base directory and suppliers.
 */
package pro.obvarel.client;

import java.io.File;
import java.util.Properties;
import java.util.function.Supplier;

import pro.obvarel.client.exception.ObvarelClientCreationException;

import proguard.annotation.Keep;

/**
 * ProGuard's Keep annotation stops this type from being renamed or removed, so ServiceLoader can
 * still find it by name.
 */
@Keep
public interface IImplementationFactory {

    String getType();

    BoxBotClient create(Properties config,
                        ProxySettings proxySettings,
                        File baseDir,
                        Supplier<Long> localRefVerProvider,
                        Supplier<String> instanceIdProvider) throws ObvarelClientCreationException;
}
