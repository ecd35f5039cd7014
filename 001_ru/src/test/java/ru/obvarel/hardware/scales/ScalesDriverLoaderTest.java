package ru.obvarel.hardware.scales;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.torteza.io.WrongPortFormatException;

/**
 * scales.properties as the daemon reads it. The only driver needs the scale on a serial port, so
 * only the settings that create no device are checked here.
 */
class ScalesDriverLoaderTest {

    @TempDir
    Path dir;

    @Test
    void settingsThatCreateNoScales() {
        assertThrows(ScalesCreatingException.class, () -> ScalesDriverLoader.createFromProperties(new Properties()));

        Properties inactive = new Properties();
        inactive.setProperty("type", "shtrih");
        inactive.setProperty("active", "no");
        assertThrows(ScalesCreatingException.class, () -> ScalesDriverLoader.createFromProperties(inactive));

        Properties unknown = new Properties();
        unknown.setProperty("type", " ");
        assertThrows(ScalesCreatingException.class, () -> ScalesDriverLoader.createFromProperties(unknown));

        Properties noPort = new Properties();
        noPort.setProperty("type", "shtrih");
        // the shtrih factory is found and refuses the missing port
        assertInstanceOf(WrongPortFormatException.class,
                assertThrows(ScalesCreatingException.class, () -> ScalesDriverLoader.createFromProperties(noPort)).getCause());

        assertThrows(ScalesCreatingException.class, () -> ScalesDriverLoader.createFromFile(dir.resolve("missing").toFile()));
    }
}
