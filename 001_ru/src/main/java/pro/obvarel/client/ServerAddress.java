/*
 * Holds a server base URL after two format checks.
 */
package pro.obvarel.client;

public class ServerAddress {

    /**
     * Without slash in the end
     */
    private final String url;

    public ServerAddress(String url) {
        if (!url.contains("http") && !url.contains("https")) {
            throw new IllegalArgumentException("Expected http or https: " + url);
        }

        if (url.endsWith("/")) {
            throw new IllegalArgumentException("URL should not end with a slash: " + url);
        }

        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Server{" +
                "url='" + url + '\'' +
                '}';
    }
}
