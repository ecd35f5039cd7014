package pro.obvarel.daemon.webserver.handler;

@SuppressWarnings("WeakerAccess")
public class ContextRoot {
    private final String path;

    /**
     * Null is rejected, and only paths under /obvarel/ are accepted, so every registered root
     * shares that prefix.
     */
    public ContextRoot(String path) {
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
        return "ContextRoot{" +
                "root='" + path + '\'' +
                '}';
    }
}
