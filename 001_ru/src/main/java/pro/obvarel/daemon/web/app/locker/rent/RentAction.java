/*
 * Request body for a rental locker action, deserialized by Gson. subject picks the client (0) or
 * courier (1) branch, type picks the action, and door says which door to open. validate enforces
 * the allowed combinations before they reach RentApi.
 */
package pro.obvarel.daemon.web.app.locker.rent;

import com.google.gson.annotations.SerializedName;

import pro.obvarel.model.point.postamat.locker.PostamatDoor;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

public class RentAction implements Validatable {
    @SerializedName("subject")
    private int subject;
    @SerializedName("type")
    private int type;
    @SerializedName("operationId")
    private long operationId;
    @SerializedName("door")
    private PostamatDoor door;

    public RentAction() {
    }

    public int getSubject() {
        return subject;
    }

    public int getType() {
        return type;
    }

    public long getOperationId() {
        return operationId;
    }

    public PostamatDoor getDoor() {
        return door;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        // Missing int fields stay 0 after Gson deserialization, so an absent subject passes as 0.
        if(this.subject < 0 || this.subject > 1) {
            throw new ObjectNotValidException("Subject must be 0 or 1");
        }

        if(this.type < 0 || this.type > 4) {
            throw new ObjectNotValidException("Type must be in range 0..4");
        }

        // Client actions allow only types 0 and 1. For example, subject 0 with type 3 passes the
        // range check above but fails here.
        if(this.subject == 0 && this.type > 1) {
            throw new ObjectNotValidException("Type must be in range 0..1");
        }

        // An absent operationId stays 0 and is rejected by this check.
        if(this.operationId <= 0) {
            throw new ObjectNotValidException("Operation id must be positive");
        }

        if(this.door == null) {
            throw new ObjectNotValidException("Door must be set");
        }
    }

    @Override
    public String toString() {
        return "RentAction{" +
                "type=" + type +
                ", operationId=" + operationId +
                ", door=" + door +
                '}';
    }
}
