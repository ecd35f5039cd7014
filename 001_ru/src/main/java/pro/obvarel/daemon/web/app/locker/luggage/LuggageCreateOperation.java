/*
 * Bundles a luggage create request with the callback that receives the door result. The
 * constructor rejects null for either, so LuggageApi uses both without checks.
 */
package pro.obvarel.daemon.web.app.locker.luggage;

import pro.obvarel.daemon.webserver.handler.ResultCallback;

class LuggageCreateOperation {
    private final LuggageCreateOperationRequest request;
    private final ResultCallback<Integer> doorListener;

    public LuggageCreateOperation(final LuggageCreateOperationRequest request, final ResultCallback<Integer> doorListener) {
        if (request == null) {
            throw new IllegalArgumentException("Request is null");
        }
        if (doorListener == null) {
            throw new IllegalArgumentException("DoorListener is null");
        }
        this.request = request;
        this.doorListener = doorListener;
    }

    public LuggageCreateOperationRequest getRequest() {
        return request;
    }

    /**
     * LuggageApi calls this callback once per paid create, with 0 when the door opened and 1 when
     * it did not.
     */
    public ResultCallback<Integer> getDoorListener() {
        return doorListener;
    }

    @Override
    public String toString() {
        return "LuggageCreateOperation{" +
                "request=" + request +
                ", doorListener=" + doorListener +
                '}';
    }
}
