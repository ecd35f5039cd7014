/*
 * JSON body for extending or finishing an existing luggage rental by operation id, with the door
 * to open and an optional invoice to pay.
 */
package pro.obvarel.daemon.web.app.locker.luggage;

import com.google.gson.annotations.SerializedName;

import pro.obvarel.model.point.postamat.locker.PostamatDoor;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

class LuggageExtendOperationRequest implements Validatable {
    /**
     * A primitive long, so a missing field reads as 0 and fails validate.
     */
    @SerializedName("operationId")
    private long operationId;

    /**
     * Stored by LuggageApi as action 1 when true and 0 when false.
     */
    @SerializedName("finalize")
    private boolean finalize;

    @SerializedName("door")
    private PostamatDoor door;

    @SerializedName("invoice")
    private Invoice invoice;

    public long getOperationId() {
        return operationId;
    }

    public boolean isFinalize() {
        return finalize;
    }

    public PostamatDoor getDoor() {
        return door;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    @Override
    public String toString() {
        return "LuggageExtendOperationRequest{" +
                "operationId=" + operationId +
                ", finalize=" + finalize +
                ", door=" + door +
                ", invoice=" + invoice +
                '}';
    }

    @Override
    public void validate() throws ObjectNotValidException {
        // Checks run in order: operation id, door, then the invoice when present. For example,
        // operationId 0 fails with "Wrong operation id: 0".
        if (this.operationId <= 0) {
            throw new ObjectNotValidException("Wrong operation id: " + operationId);
        }
        if (this.door == null) {
            throw new ObjectNotValidException("Door is null");
        }
        if (this.invoice != null) {
            this.invoice.validate();
        }
    }
}
