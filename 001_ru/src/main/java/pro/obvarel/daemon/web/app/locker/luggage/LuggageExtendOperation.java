/*
 * Bundles a luggage extend or finish request with the callback that receives the door result. The
 * constructor rejects null for either, and hasInvoice tells LuggageApi whether a payment is
 * needed.
 */
package pro.obvarel.daemon.web.app.locker.luggage;

import pro.obvarel.daemon.webserver.handler.ResultCallback;

class LuggageExtendOperation {
    private final LuggageExtendOperationRequest request;
    private final ResultCallback<Integer> doorListener;

    public LuggageExtendOperation(final LuggageExtendOperationRequest request, final ResultCallback<Integer> doorListener) {
        if (request == null) {
            throw new IllegalArgumentException("Request is null");
        }
        if (doorListener == null) {
            throw new IllegalArgumentException("DoorListener is null");
        }
        this.request = request;
        this.doorListener = doorListener;
    }

    /**
     * True sends LuggageApi.processLuggageExtend down the payment path; false completes at once
     * without a payment record.
     */
    public boolean hasInvoice() {
        return this.request.getInvoice() != null;
    }

    public LuggageExtendOperationRequest getRequest() {
        return request;
    }

    public ResultCallback<Integer> getDoorListener() {
        return doorListener;
    }

    @Override
    public String toString() {
        return "LuggageExtendOperation{" +
                "request=" + request +
                ", doorListener=" + doorListener +
                '}';
    }
}
