/*
 * Envelope sent to the client as JSON, with a "url" field taken from a WebSocketPath and a "data"
 * field holding any payload.
 */
package pro.obvarel.daemon.webserver;

import com.google.gson.annotations.SerializedName;

/**
 * Data transfer object that transport events from server to client
 *
 */
public class WebSocketMessage<T> {

    @SerializedName("url")
    private final String url;

    @SerializedName("data")
    private final T data;

    public WebSocketMessage(WebSocketPath path, T data) {
        if (path == null) {
            throw new IllegalArgumentException("WebSocketPath is null");
        }
        this.url = path.getPath();
        // Data may be null; only the path is required.
        this.data = data;
    }

    @Override
    public String toString() {
        return "WebSocketMessage{" +
                "url='" + url + '\'' +
                ", data=" + data +
                '}';
    }
}
