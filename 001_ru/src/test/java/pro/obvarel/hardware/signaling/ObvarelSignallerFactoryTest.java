/*
 * Checks ObvarelSignallerFactory with the stub type. It covers building a provider from a
 * properties file, starting its threads, seeing the first state and setting a status. It also
 * covers the settings for which no signaller is built. Each refused setting must raise
 * SignallerCreatingException, while a null status is rejected by the built signaller with
 * IllegalArgumentException.
 */
package pro.obvarel.hardware.signaling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.ralriro.model.hardware.DeviceState;

/**
 * signaller.properties as the daemon reads it, with the stub signaller.
 */
class ObvarelSignallerFactoryTest {

    @TempDir
    Path dir;

    @Test
    void stubSignallerStartsAndFollowsTheStatus() throws Exception {
        File conf = dir.resolve("signaller.properties").toFile();
        Files.writeString(conf.toPath(), "type=stub\n");
        SignallerProvider provider = ObvarelSignallerFactory.createFromFile(conf);
        StatusControl signaller = provider.getSignaller();
        BlockingQueue<DeviceState> states = new LinkedBlockingQueue<>();
        signaller.addStateListener(states::add);
        // The threads are made daemon threads before start, so one that outlives the interrupt in
        // the finally block cannot keep the test JVM alive.
        provider.getThreads().forEach(t -> { t.setDaemon(true); t.start(); });
        try {
            assertEquals(0, states.poll(5, TimeUnit.SECONDS).getState());
            signaller.setStatus(new SignallerStatus(SignallerStatus.Status.ATTENTION));
            // The status is read back through AbstractSignallerDriver, so this line depends on the
            // stub being that class.
            assertEquals(SignallerStatus.Status.ATTENTION, ((AbstractSignallerDriver) signaller).getStatus().getStatus());
        } finally {
            provider.getThreads().forEach(Thread::interrupt);
        }
    }

    @Test
    void settingsThatCreateNoSignaller() {
        // Empty properties carry no type.
        assertThrows(SignallerCreatingException.class, () -> ObvarelSignallerFactory.createFromProperties(new Properties()));

        Properties inactive = new Properties();
        inactive.setProperty("type", "stub");
        inactive.setProperty("active", "false");
        assertThrows(SignallerCreatingException.class, () -> ObvarelSignallerFactory.createFromProperties(inactive));

        Properties unknown = new Properties();
        unknown.setProperty("type", "nosuch");
        assertThrows(SignallerCreatingException.class, () -> ObvarelSignallerFactory.createFromProperties(unknown));

        // A file that does not exist is reported as SignallerCreatingException, not as an I/O
        // exception.
        assertThrows(SignallerCreatingException.class,
                () -> ObvarelSignallerFactory.createFromFile(dir.resolve("missing").toFile()));
        assertThrows(IllegalArgumentException.class,
                () -> ObvarelSignallerFactory.createFromProperties(stub()).getSignaller().setStatus(null));
    }

    private static Properties stub() {
        Properties properties = new Properties();
        properties.setProperty("type", "stub");
        return properties;
    }
}
