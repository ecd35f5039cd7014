package pro.obvarel.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.ClientFactory;
import pro.obvarel.model.command.dto.CommandResultDto;
import pro.obvarel.model.point.ReferencesDto;
import pro.obvarel.model.point.info.PointEvent;
import pro.obvarel.storage.impl.JsonStorage;

/**
 * The agent round trip: queued packets go to the server, then the newer references come back.
 */
class StorageAgentTest {

    @TempDir
    Path dir;

    @Test
    void sendsQueuedPacketsThenFetchesNewerReferences() throws Exception {
        // The server's handler thread adds to this list while the test thread reads it, hence the
        // copy-on-write list.
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back when servers.properties is
        // written.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // All whitespace is stripped from the body, so the checks do not depend on JSON
            // layout; this is why "printer jammed" is matched as "printerjammed".
            received.add(exchange.getRequestMethod() + " " + path + " " + body.replaceAll("\\s", ""));
            // Only the references path gets a body, with version 2 and one command with id 8; the
            // event and status PUTs get an empty reply.
            byte[] reply = path.endsWith("/references/profile")
                    ? "{\"version\":2,\"commands\":{\"commands\":[{\"id\":8,\"type\":10}]}}".getBytes(StandardCharsets.UTF_8)
                    : new byte[0];
            // Every reply carries the origin header; RestClientTest shows that a reply without it
            // is not accepted as the server's answer.
            exchange.getResponseHeaders().add("Obvarel-Origin", "api");
            exchange.getResponseHeaders().add("Obvarel-Reference-Version", "2");
            // A length of -1 tells HttpServer there is no body, so writing the empty array
            // afterwards sends nothing.
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        Thread thread = null;
        try {
            Files.writeString(dir.resolve("connector.properties"), "point=7\napiKey=secret\n");
            Files.writeString(dir.resolve("servers.properties"), "server.0=http://127.0.0.1:" + server.getAddress().getPort() + "/\n");
            // The version supplier returns 1 and the instance id supplier returns null.
            BoxBotClient client = ClientFactory.createClient(dir.toFile(), null, () -> 1L, () -> null);
            File queueDir = Files.createDirectory(dir.resolve("queue")).toFile();
            JsonStorage storage = new JsonStorage(queueDir);
            // The event is queued before the command result, and the ids 1 and 2 checked in the
            // sent bodies follow this order.
            storage.visit(new PointEvent(3, "printer jammed"));
            storage.visit(new CommandResultDto(8, 30, null));

            StorageAgent agent = new StorageAgent(storage, client, () -> 1L, 5);
            // Capacity one: the test takes only the first references delivery.
            BlockingQueue<ReferencesDto> references = new ArrayBlockingQueue<>(1);
            agent.addListener(references::add);
            thread = new Thread(agent);
            thread.start();

            // poll returns null after 20 seconds, and the next line then fails with a
            // NullPointerException rather than an assertion message.
            ReferencesDto refs = references.poll(20, TimeUnit.SECONDS);
            assertEquals(2, refs.getVersion());
            assertEquals(8, refs.getCommands().getCommands().get(0).getId());
            assertTrue(received.get(0).startsWith("PUT /v2/auth/offline/common/point/event {\"id\":1,\"type\":0,"), received.get(0));
            assertTrue(received.get(0).contains("\"message\":\"printerjammed\""), received.get(0));
            assertTrue(received.get(1).startsWith("PUT /v2/auth/offline/common/point/command-status {\"id\":2,\"type\":25,"), received.get(1));
            assertTrue(received.get(1).contains("\"data\":{\"id\":8,\"status\":30}"), received.get(1));
            // A GET has an empty body, which leaves the trailing space from the logged format.
            assertEquals("GET /v2/auth/online/common/references/profile ", received.get(2));
            // sent records leave the disk
            assertEquals(List.of("counter.bin"), List.of(queueDir.list()));
        } finally {
            if (thread != null) {
                // Interrupting is how the agent loop is stopped here, and the join is bounded so a
                // stuck agent cannot hang the build.
                thread.interrupt();
                thread.join(5000);
            }
            server.stop(0);
        }
    }
}
