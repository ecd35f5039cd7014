/*
 * Builds the pieces a route test shares under one directory: a handler registry and dispatcher, a
 * web server whose pushes are also collected in a queue, references read from refs/point.json, a
 * JSON storage over the queue directory and a session holder with the session open route. Tests
 * register their own handlers on router, call routes through the dispatcher, and wait on pushes or
 * queued packet files with awaitPush and awaitQueued. Device threads given to start are
 * interrupted, and the web server stopped, by close.
 */
package pro.obvarel.daemon.web;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.web.ApiPaths.SessionRoutes;
import pro.obvarel.daemon.web.app.SessionHolderImpl;
import pro.obvarel.daemon.web.core.session.SessionControlHandler;
import pro.obvarel.daemon.webserver.UrlDispatcher;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.WebSocketMessage;
import pro.obvarel.daemon.webserver.handler.HandlerRegistry;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonMapper;
import pro.obvarel.json.JsonMappers;
import pro.obvarel.storage.impl.JsonStorage;

/**
 * What ObvarelApplication builds before it registers a route: the router, the web server (its
 * pushes kept for the test), the references, the session holder with the session routes and the
 * packet queue, all under the given directory. Device threads added here are stopped by close().
 */
public class RoutesSupport implements AutoCloseable {
    public final HandlerRegistry router = new HandlerRegistry();
    public final BlockingQueue<WebSocketMessage<?>> pushed = new LinkedBlockingQueue<>();
    /**
     * The anonymous subclass still lets the real server send each message, then copies it into
     * pushed so awaitPush can inspect it.
     */
    public final WebServer webServer = new WebServer(7171, router) {
        @Override
        public void enqueue(WebSocketMessage webSocketMessage) {
            super.enqueue(webSocketMessage);
            pushed.add(webSocketMessage);
        }
    };
    /**
     * Directory the JSON storage writes packets into; awaitQueued lists its files.
     */
    public final File queue;
    public final JsonStorage dataStorage;
    public final ReferencesStorage references;
    public final SessionHolderImpl webApp;
    public final List<Thread> threads = new ArrayList<>();
    private final UrlDispatcher dispatcher = new UrlDispatcher(router);
    private final JsonMapper jsonMapper = JsonMappers.create(false);

    /**
     * The refs text is written to refs/point.json before ReferencesStorage is built over that
     * directory, so it is already in place when the storage is created.
     */
    public RoutesSupport(File dir, String refs) throws Exception {
        File refsDir = new File(dir, "refs");
        refsDir.mkdirs();
        Files.writeString(new File(refsDir, "point.json").toPath(), refs, StandardCharsets.UTF_8);
        queue = new File(dir, "queue");
        queue.mkdirs();
        dataStorage = new JsonStorage(queue);
        references = new ReferencesStorage(webServer, refsDir);
        webApp = new SessionHolderImpl(references);
        router.register(SessionRoutes.OPEN, new SessionControlHandler(webApp, webServer));
    }

    public static File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
        return file;
    }

    /**
     * Each thread is made a daemon before it starts so a hung device thread cannot keep the JVM
     * alive, and is recorded so close can interrupt it.
     */
    public void start(List<Thread> deviceThreads) {
        for (Thread thread : deviceThreads) {
            thread.setDaemon(true);
            thread.start();
            threads.add(thread);
        }
    }

    /**
     * A non-null session goes into the session header the dispatcher reads; with null the request
     * carries no session, as when opening one.
     */
    public WebResponse<?> call(String method, String path, UUID session, Map<String, String> params, String body) {
        Map<String, String> headers = new HashMap<>();
        if (session != null) {
            headers.put(UrlDispatcher.SESSION_HEADER, session.toString());
        }
        return dispatcher.dispatch(method, path, headers, params, body);
    }

    public WebResponse<?> post(String path, UUID session, String body) {
        return call("POST", path, session, new HashMap<>(), body);
    }

    public WebResponse<?> get(String path, UUID session) {
        return call("GET", path, session, new HashMap<>(), null);
    }

    public UUID open(String type) {
        // The open route answers with the new session id as its data.
        return (UUID) post(SessionRoutes.OPEN.getPath(), null, "{\"sessionType\":\"" + type + "\"}").getData();
    }

    /** The next message pushed to the given WebSocket url, as the client gets it, or null after ten seconds. */
    public String awaitPush(String url) throws InterruptedException {
        // Each poll waits only for the time left of the ten second budget; a message for another
        // url is taken off the queue and dropped, so a later awaitPush will not see it.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            WebSocketMessage<?> message = pushed.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            // A timed-out poll gives null, turned into an empty string that never matches, so the
            // loop runs on until the deadline.
            String json = message != null ? jsonMapper.toJson(message) : "";
            if (json.contains("\"url\":\"" + url + "\"")) {
                return json;
            }
        }
        return null;
    }

    /** The queued packets (whitespace dropped) once at least the given number are in the queue (ten seconds at most). */
    public String awaitQueued(int count) throws Exception {
        // Polls every 100 ms, at most 100 times, so the wait ends after about ten seconds even if
        // fewer files appear.
        for (int i = 0; i < 100 && queued().length < count; i++) {
            Thread.sleep(100);
        }
        // the storage may still be writing the last file
        Thread.sleep(300);
        StringBuilder text = new StringBuilder();
        for (File file : queued()) {
            text.append(Files.readString(file.toPath(), StandardCharsets.UTF_8).replaceAll("\\s+", "")).append('\n');
        }
        return text.toString();
    }

    private File[] queued() {
        // Only non-empty .json files count, so a file created but not yet written is skipped;
        // listFiles gives null when the directory cannot be listed.
        File[] files = queue.listFiles((d, name) -> name.endsWith(".json") && new File(d, name).length() > 0);
        return files == null ? new File[0] : files;
    }

    @Override
    public void close() {
        threads.forEach(Thread::interrupt);
        webServer.stop();
    }
}
