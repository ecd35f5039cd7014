/*
 * Starts the daemon's Runner in a child JVM whose working directory is a copy of the project's
 * run/ directory, then waits for one emulator route on port 7171 to answer. startAndCallRoute
 * copies the files, checks that the port is free, launches the process with this JVM's binary and
 * class path, and polls the route until it answers, the process dies or 90 seconds pass. The
 * second test writes conf files holding only comments before the copy, so those files are present
 * when the daemon starts. The daemon is destroyed in a finally block whatever the outcome.
 */
package pro.obvarel.daemon.app;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the daemon as the README does, in a working directory copied from the sample run/, and
 * calls one route.
 */
class DaemonStartTest {

    @TempDir
    Path workDir;

    @Test
    void startsOnTheSampleConfigurationAndAnswersARoute() throws Exception {
        startAndCallRoute();
    }

    @Test
    void startsWithSystemAndProxySettingsHoldingOnlyComments() throws Exception {
        Files.createDirectories(workDir.resolve("conf"));
        Files.writeString(workDir.resolve("conf/system.yml"), "# services:\n#   receipt: http://127.0.0.1/r\n");
        Files.writeString(workDir.resolve("conf/conn-proxy.yml"), "# server: http://127.0.0.1:3128\n");
        startAndCallRoute();
    }

    private void startAndCallRoute() throws Exception {
        // The basedir system property must be set; without it Paths.get receives null and throws.
        Path sample = Paths.get(System.getProperty("basedir"), "run");
        try (Stream<Path> files = Files.walk(sample)) {
            // Files.walk lists a directory before its contents, so directories exist before files
            // are copied into them.
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = workDir.resolve(sample.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    // Files.copy with no options does not overwrite, so a target that already
                    // exists makes it throw.
                    Files.copy(from, to);
                }
            }
        }
        // the answer must come from the daemon started here
        try (Socket taken = new Socket("127.0.0.1", 7171)) {
            // fail throws an AssertionFailedError, which the IOException catch below does not
            // catch, so a listening port ends the test here.
            fail("port 7171 is taken by another process");
        } catch (IOException free) {
            // expected
        }
        // The child uses the same Java binary and class path as the test run, so Runner and the
        // test classes load from the same build.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // stdout and stderr both go to daemon.out in the working directory; that file is the place
        // to look when the daemon does not answer.
        Process daemon = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Runner.class.getName())
                .directory(workDir.toFile())
                .redirectErrorStream(true)
                .redirectOutput(new File(workDir.toFile(), "daemon.out"))
                .start();
        try {
            // the stub printer of the sample registers its emulator route
            String body = waitForRoute("http://127.0.0.1:7171/obvarel/local/emulator/printer/state/error", daemon);
            // The body is checked for "resultCode":0, not the HTTP status.
            assertTrue(body.contains("\"resultCode\":0"), body);
            assertTrue(daemon.isAlive());
        } finally {
            // destroy asks the process to end, and the bounded waitFor keeps a daemon that does
            // not stop from hanging the test.
            daemon.destroy();
            daemon.waitFor(30, TimeUnit.SECONDS);
        }
    }

    /**
     * Retries every 500 ms while the connection fails, for example when it is refused before the
     * daemon listens, and returns the first body received whatever its status. The wait ends early
     * if the process exits, so a crash fails fast instead of after 90 seconds.
     */
    private static String waitForRoute(String url, Process daemon) throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(5)).build();
        long deadline = System.currentTimeMillis() + 90_000;
        while (System.currentTimeMillis() < deadline && daemon.isAlive()) {
            try {
                return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
            } catch (IOException notYet) {
                Thread.sleep(500);
            }
        }
        // alive=false in this message means the daemon exited; alive=true means it kept running
        // but never answered within 90 seconds.
        throw new AssertionError("the daemon did not answer; alive=" + daemon.isAlive());
    }
}
