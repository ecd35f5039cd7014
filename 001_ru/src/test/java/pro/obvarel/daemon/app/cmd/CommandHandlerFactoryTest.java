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
        JsonStorage storage = new JsonStorage(dir);
        CommandDto command = JsonMappers.create(false).fromJson("{\"id\":77,\"type\":99}", CommandDto.class);

        // run as CommandLauncher does
        CommandHandlerFactory.create(command, storage).handle(command);

        String queued;
        try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
            queued = files.filter(Files::isRegularFile).map(p -> {
                try {
                    return Files.readString(p);
                } catch (Exception e) {
                    return "";
                }
            }).collect(Collectors.joining());
        }
        assertTrue(queued.matches("(?s).*\"id\": 77.*\"status\": 40.*"), queued);
    }
}
