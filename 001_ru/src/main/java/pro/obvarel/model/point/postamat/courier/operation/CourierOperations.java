/*
 * Carries a list of postamat courier operations for Gson and the API schema, registered under the
 * operation name postamatCourierOperations. Nothing validates its content.
 */
package pro.obvarel.model.point.postamat.courier.operation;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.annotation.Operation;

@Operation(name = "postamatCourierOperations")
@Schema(description = "Курьерские операции почтомата")
public class CourierOperations {
    /**
     * The list is typed as Object, so Gson fills its elements with generic maps, lists and
     * primitives rather than typed models.
     */
    @Schema(description = "Операции")
    @SerializedName("operations")
    private List<Object> operations;

    @Override
    public String toString() {
        return "PostamatCourierOperationsDto{" +
                "operations=" +
                operations +
                '}';
    }
}
