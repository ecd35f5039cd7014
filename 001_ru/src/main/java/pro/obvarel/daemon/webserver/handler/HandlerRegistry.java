package pro.obvarel.daemon.webserver.handler;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class HandlerRegistry {

    /**
     * Keys are kept in reverse string order, so a longer root is visited before any shorter root
     * that is its prefix, e.g. /obvarel/a/b before /obvarel/a.
     */
    private final SortedMap<String, RequestHandler> handlers = new TreeMap<>(new UrlComparator());


    public void register(String rootPath, RequestHandler handler) {
        register(new ContextRoot(rootPath), handler);
    }

    public void register(ContextRoot root, RequestHandler handler) {
        if (root == null) {
            throw new IllegalArgumentException("ContextRoot is null");
        }
        if (handler == null) {
            throw new IllegalArgumentException("Handler is null");
        }
        // A root may be registered only once; a second registration of the same path throws.
        if (handlers.put(root.getPath(), handler) != null) {
            throw new IllegalArgumentException("Url already added: " + root.getPath());
        }
    }

    /**
     * The first match in reverse order wins, so the longest root that prefixes the path is chosen.
     * A null or empty path always throws.
     */
    public RequestHandler findHandler(String path) throws HandlerNotFoundException {
        if (path != null && !path.isEmpty()) {
            for (final Map.Entry<String, RequestHandler> entry : handlers.entrySet()) {
                // This is a plain string prefix test, so root /obvarel/a also matches
                // /obvarel/abc.
                if (path.startsWith(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        throw new HandlerNotFoundException("Handler by url='" + path + "' not found");
    }

    /**
     * Returns the live map, not a copy; changes made through it affect lookup.
     */
    public SortedMap<String, RequestHandler> getHandlers() {
        return handlers;
    }
}
