/*
 * Request body for opening a PACS cell, deserialized by Gson from the "operationId" and "door"
 * JSON fields. validate requires both fields so the handler can use them without null checks.
 */
package pro.obvarel.daemon.web.app.locker.pacs;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import pro.obvarel.model.point.postamat.locker.PostamatDoor;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

public class OpenCellRequest implements Validatable {
    @SerializedName("operationId")
    private UUID operationId;
    @SerializedName("door")
    private PostamatDoor door;

    public OpenCellRequest() {
    }

    public UUID getOperationId() {
        return operationId;
    }

    public PostamatDoor getDoor() {
        return door;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        // The id is checked first, so a body missing both fields reports only the id.
        if(this.operationId == null) {
            throw new ObjectNotValidException("OperationId is null");
        }

        if(this.door == null) {
            throw new ObjectNotValidException("Door is null");
        }
    }

    @Override
    public String toString() {
        return "OpenCellRequest{" +
                "operationId=" + operationId +
                ", door=" + door +
                '}';
    }
}
