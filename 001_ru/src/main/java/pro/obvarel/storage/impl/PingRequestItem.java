package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.ServerResult;
import pro.obvarel.storage.StorageRecord;

/**
 * The payload is always the fixed string "obvarel"; only the id varies.
 */
@Endpoint(path = "png")
public class PingRequestItem extends StorageRecord<String> {
    public PingRequestItem(int id) {
        super(id, "obvarel");
    }

    /**
     * Never throws on a failed ping and always returns code 0 with "OK", so callers cannot tell a
     * failed ping from a successful one.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        try {
            client.getServerApi().ping();
        } catch (ObvarelServiceException ignore) {
            // a failed ping is ignored, the item is always reported as sent
        }
        return new ServerResult<>(0, "OK", "OK");
    }

    @Override
    public String toString() {
        return "PingRequestItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
