/*
 * JSON request body for a collection, bound by Gson to the boxId and userId keys.
 */
package pro.obvarel.daemon.app.hardware.cash;

import com.google.gson.annotations.SerializedName;

import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

import ru.ralriro.model.hardware.BoxId;

public class CollectionRequest implements Validatable {

    @SerializedName("boxId")
    private BoxId boxId;

    @SerializedName("userId")
    private Integer userId;

    public BoxId getBoxId() {
        return boxId;
    }

    public Integer getUserId() {
        return userId;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        // Only boxId is required; userId may be null, and the processor stores it as given.
        if (boxId == null) throw new ObjectNotValidException("BoxId is null");
    }

    @Override
    public String toString() {
        // Used when CashHandler logs the parsed request.
        return "CollectionRequest{" +
                "boxId=" + boxId +
                ", userId=" + userId +
                '}';
    }
}
