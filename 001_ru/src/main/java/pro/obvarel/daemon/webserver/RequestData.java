/*
 * Holds the URL, headers and session of one request and gives handlers checked header access that
 * fails with HandlerException.
 */
package pro.obvarel.daemon.webserver;

import java.util.Map;

import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.webserver.handler.HandlerException;

public class RequestData {

    private final String url;
    private final Map<String, String> headers;
    private final Session session;

    public RequestData(String url, Map<String, String > headers, Session session) {
        this.url = url;
        this.headers = headers;
        this.session = session;
    }

    public String getUrl() {
        return url;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Missing and empty header values are treated alike: both throw, so a caller never receives
     * null or an empty string.
     */
    public String getHeader(String key) throws HandlerException {
        String value = headers.get(key);
        if (value == null || value.isEmpty()) {
            throw new HandlerException("Header with id=" + key + " is not found");
        }
        return value;
    }

    /**
     * The value comparison ignores case, so a header value "WebSocket" satisfies an expected
     * "websocket"; the key lookup itself is an exact map get.
     */
    public void requireHeader(String key, String value) throws HandlerException {
        if (!getHeader(key).equalsIgnoreCase(value)) {
            throw new HandlerException("Header with key=" + key + " has wrong value");
        }
    }

    @Override
    public String toString() {
        return "RequestData{" +
                "url='" + url + '\'' +
                ", headers=" + headers +
                ", session=" + session +
                '}';
    }

}
