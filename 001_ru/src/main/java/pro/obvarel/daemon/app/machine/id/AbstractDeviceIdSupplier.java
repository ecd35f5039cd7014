/*
 * Builds device tokens from a persistent UUID stored in conf/id, followed by values supplied by
 * the subclass. All parts are joined with ';'.
 */
package pro.obvarel.daemon.app.machine.id;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.daemon.files.FileUtils2;

/**
 * Поставщик уникального идентификатора устройства.
 */
abstract class AbstractDeviceIdSupplier implements Supplier<String> {

    /**
     * Returned only when conf/id can be neither read nor written, so every such device ends up
     * with this same id.
     */
    private static final UUID fallbackId = UUID.fromString("ffd5dfaf-b6fe-44cc-8312-f17f02f3f350");

    private static final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.machine.id.AbstractSupplier");

    /**
     * Reread on every call, not cached. Any failure to read or parse writes a new random UUID to
     * conf/id, relative to the working directory. An IOException on that write falls back to the
     * fixed id.
     */
    private UUID loadOrCreateId() {
        try {
            return UUID.fromString(FileUtils2.readText(new File("conf/id")).trim());
        } catch (Throwable e) {
            // нам нужна стабильность, будем сохранять uuid
            try {
                UUID uuid = UUID.randomUUID();
                FileUtils2.writeText(new File("conf/id"), uuid.toString(), StandardCharsets.UTF_8);
                return uuid;
            } catch (IOException ioEe) {
                return fallbackId;
            }
        }
    }

    protected String buildToken(String... tokens) {
        StringBuilder sb = new StringBuilder();
        // Example: tokens "A" and "B" give uuid;A;B. A null token appears as null, and no tokens
        // give just the uuid.
        sb.append(loadOrCreateId());

        for (String token : tokens) {
            sb.append(';').append(token);
        }
        logger.info("Device token: {}", sb);

        return sb.toString();
    }
}
