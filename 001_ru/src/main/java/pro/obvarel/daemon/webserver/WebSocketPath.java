/*
 * Validated web-socket route string that must begin with /obvarel/.
 */
package pro.obvarel.daemon.webserver;

import pro.obvarel.daemon.webserver.handler.ContextRoot;

public class WebSocketPath {

    private final String path;

    public WebSocketPath(ContextRoot root, String path) {
        // The check runs on the joined string with no separator added: a root path /obvarel/api
        // and a path /status give /obvarel/api/status.
        this(root.getPath() + path);
    }

    public WebSocketPath(String path) {
        if (path == null) {
            throw new IllegalArgumentException("Path is null");
        }
        if (!path.startsWith("/obvarel/")) {
            throw new IllegalArgumentException("Path must start with /obvarel/");
        }
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "WebSocketPath{" +
                "path='" + path + '\'' +
                '}';
    }

}
