/*
 * Request body for finishing a PACS cell operation, deserialized by Gson and carrying only the
 * operation id. validate rejects a body where that id is missing.
 */
package pro.obvarel.daemon.web.app.locker.pacs;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

public class FinishRequest implements Validatable {
    @SerializedName("operationId")
    private UUID operationId;

    public FinishRequest() {
    }

    public UUID getOperationId() {
        return operationId;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        // Gson leaves the field null when "operationId" is absent from the JSON, and this check
        // catches that.
        if (this.operationId == null) {
            throw new ObjectNotValidException("OperationId is null");
        }
    }

    @Override
    public String toString() {
        return "FinishRequest{" +
                "operationId=" + operationId +
                '}';
    }
}
