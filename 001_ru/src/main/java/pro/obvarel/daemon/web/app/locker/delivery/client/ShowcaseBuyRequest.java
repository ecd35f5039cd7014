/*
 * JSON body of a showcase buy request, carrying the id of the sale operation to buy.
 */
package pro.obvarel.daemon.web.app.locker.delivery.client;

import com.google.gson.annotations.SerializedName;

import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

public class ShowcaseBuyRequest implements Validatable {
    @SerializedName("operationId")
    private Long operationId;

    public Long getOperationId() {
        return operationId;
    }

    @Override
    public String toString() {
        return "ShowcaseBuyRequest{" +
                "operationId=" + operationId +
                '}';
    }

    @Override
    public void validate() throws ObjectNotValidException {
        // A null id fails first, then any id of zero or less. For example, 0 passes the null check
        // and fails the positive check.
        if (operationId == null)
            throw new ObjectNotValidException("operationId is null");
        if (operationId <= 0)
            throw new ObjectNotValidException("operationId must be positive");
    }
}
