/*
 * Builds commands from JSON and runs each through the handler that CommandHandlerFactory picks,
 * with a JsonStorage in a temporary directory as the result queue. After handling, queued()
 * concatenates every file under that directory, and a regular expression checks that the command's
 * id and status 40 were written. The screenshot case turns on headless AWT first, so no screen is
 * available when that handler runs.
 */
package pro.obvarel.daemon.app.cmd;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.json.JsonMappers;
import pro.obvarel.model.command.CommandDto;
import pro.obvarel.storage.impl.JsonStorage;

class CommandHandlerFactoryTest {
    @TempDir
    File dir;

    @Test
    void unknownCommandIsReportedAsFailed() throws Exception {
        // The storage writes into the test's own directory, so queued() reads only what this
        // command produced.
        JsonStorage storage = new JsonStorage(dir);
        CommandDto command = JsonMappers.create(false).fromJson("{\"id\":77,\"type\":99}", CommandDto.class);

        // run as CommandLauncher does
        CommandHandlerFactory.create(command, storage).handle(command);

        String queued = queued();
        // (?s) lets .* cross line breaks, and the pattern needs "id": 77 to appear before
        // "status": 40 in the joined text.
        assertTrue(queued.matches("(?s).*\"id\": 77.*\"status\": 40.*"), queued);
    }

    @Test
    void screenshotWithoutAScreenIsReportedAsFailed() throws Exception {
        // Set before the handler runs; AWT reads this property when it first decides whether it is
        // headless.
        System.setProperty("java.awt.headless", "true");
        JsonStorage storage = new JsonStorage(dir);
        CommandDto command = JsonMappers.create(false).fromJson("{\"id\":78,\"type\":21}", CommandDto.class);

        // run as CommandLauncher does: a throw here would end its thread
        CommandHandlerFactory.create(command, storage).handle(command);

        String queued = queued();
        assertTrue(queued.matches("(?s).*\"id\": 78.*\"status\": 40.*"), queued);
    }

    /**
     * Joins all regular files in walk order; a file that cannot be read adds an empty string
     * instead of failing the walk.
     */
    private String queued() throws Exception {
        try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
            return files.filter(Files::isRegularFile).map(p -> {
                try {
                    return Files.readString(p);
                } catch (Exception e) {
                    return "";
                }
            }).collect(Collectors.joining());
        }
    }
}
