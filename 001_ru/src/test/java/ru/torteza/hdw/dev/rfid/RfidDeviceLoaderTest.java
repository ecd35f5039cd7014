/*
 * Loads RFID device lists from YAML and properties files written into a temporary directory, and
 * checks how the emulator device reports its state. Each test writes its settings text with write,
 * passes the file to RfidDeviceLoader and inspects the returned list. The first test also
 * registers a listener that feeds a queue, starts the device's threads and reads state changes
 * from that queue.
 */
package ru.torteza.hdw.dev.rfid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.CreatingException;

/**
 * rfid.yml and rfid.properties as the daemon reads them, with the emulator reader.
 */
class RfidDeviceLoaderTest {

    @TempDir
    Path dir;

    /**
     * Files.writeString creates the file or truncates an existing one, so the content is exactly
     * the text given.
     */
    private File write(String name, String text) throws Exception {
        File file = dir.resolve(name).toFile();
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    void emulatorFromYamlReportsItsStates() throws Exception {
        List<RfidDevice> devices = RfidDeviceLoader.loadYaml(write("rfid.yml", "devices:\n  - {type: emulator, port: COM1}\n"));
        assertEquals(1, devices.size());

        RfidDevice device = devices.get(0);
        BlockingQueue<DeviceState> states = new LinkedBlockingQueue<>();
        // The listener is registered before the threads start, so the first state the device
        // reports is not missed.
        device.getControl().addStateListener(states::add);
        // Daemon threads cannot keep the JVM alive after the test ends.
        device.getThreads().forEach(t -> { t.setDaemon(true); t.start(); });
        // If no state arrives within 5 seconds, poll returns null and the call on it fails the
        // test instead of leaving it waiting.
        assertEquals(0, states.poll(5, TimeUnit.SECONDS).getState());

        // Starting the info object makes the emulator report state -7 next.
        device.getInfo().start();
        assertEquals(-7, states.poll(5, TimeUnit.SECONDS).getState());
    }

    @Test
    void yamlWithOnlyCommentsGivesNoDevices() throws Exception {
        assertEquals(0, RfidDeviceLoader.loadYaml(write("rfid.yml", "# RFID readers: none configured\n")).size());
    }

    @Test
    void propertiesSkipUnknownTypesAndYamlRefusesThem() throws Exception {
        // Entry 0 names an unknown type and entry 1 the emulator, so a size of 1 shows that the
        // properties loader drops the unknown entry and keeps the rest.
        File properties = write("rfid.properties", "type.0=nosuch\nport.0=COM1\ntype.1=emulator\nport.1=COM2\n");
        assertEquals(1, RfidDeviceLoader.loadProperties(properties).size());

        assertThrows(CreatingException.class,
                () -> RfidDeviceLoader.loadYaml(write("rfid.yml", "devices:\n  - {type: nosuch, port: COM1}\n")));
    }
}
