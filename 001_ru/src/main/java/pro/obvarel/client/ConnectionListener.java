package pro.obvarel.client;

/**
 * The latency is a long; this interface fixes no unit for it.
 */
public interface ConnectionListener {

    /**
     * Connection state changed
     *
     * @param url current host
     * @param connected connection state
     * @param latency connection latency
     */
    void onConnectionChanged(String url, boolean connected, long latency);
}
