/*
 * Runs a local HTTP server that answers every request with status 200 and the whole 3000-byte
 * file. It checks that HttpTransport, starting with 2000 bytes of an earlier download already in
 * place, ends with exactly the 3000 bytes of the file.
 */
package ru.torteza.updater5.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Update downloads against a server on 127.0.0.1.
 */
class HttpTransportTest {

    @TempDir
    Path dir;

    @Test
    void resumeAnsweredWithTheWholeFileStartsTheFileAgain() throws Exception {
        byte[] content = new byte[3000];
        Arrays.fill(content, (byte) 'a');
        // a server that ignores Range and always sends the whole file
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            exchange.getResponseBody().write(content);
            exchange.close();
        });
        server.start();
        try {
            File file = dir.resolve("app.jar").toFile();
            // an earlier download broken off after 2000 bytes
            Files.write(file.toPath(), Arrays.copyOf(content, 2000));

            new HttpTransport(new UpdateServerParams("http://127.0.0.1:" + server.getAddress().getPort() + "/v1/app/"))
                    .download("app.jar", file, false);

            // Had the 200 answer been appended to the 2000 partial bytes, the file would be 5000
            // bytes long; the test requires exactly the 3000 sent.
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        } finally {
            // stop(0) shuts the server down without waiting, even when the download or the
            // assertion fails.
            server.stop(0);
        }
    }
}
