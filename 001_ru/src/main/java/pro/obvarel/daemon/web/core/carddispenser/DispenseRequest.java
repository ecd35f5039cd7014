/*
 * JSON body of a dispense call, filled by Gson through the serialized names, with a check that
 * both fields are present.
 */
package pro.obvarel.daemon.web.core.carddispenser;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

public class DispenseRequest implements Validatable {
    @SerializedName("requestId")
    private UUID requestId;
    @SerializedName("cardType")
    private String cardType;

    public UUID getRequestId() {
        return requestId;
    }

    public String getCardType() {
        return cardType;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        // Rejects a missing requestId, and a cardType that is null, empty or only whitespace,
        // because isBlank covers the last two.
        if (requestId == null) {
            throw new ObjectNotValidException("RequestId is null");
        }
        if (cardType == null || cardType.isBlank()) {
            throw new ObjectNotValidException("Wrong card type: " + cardType);
        }
    }

    @Override
    public String toString() {
        return "WebDispenseRequest{" +
                "requestId=" + requestId +
                ", cardType='" + cardType + '\'' +
                '}';
    }
}
