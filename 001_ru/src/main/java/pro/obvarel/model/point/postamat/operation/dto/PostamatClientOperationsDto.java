/*
 * Wraps a postamat's client operations under the JSON key operations, tagged with the project's
 * @Operation name postamatClientOperations.
 */
package pro.obvarel.model.point.postamat.operation.dto;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.annotation.Operation;

@Schema(description = "Клиентские операции почтомата")
@Operation(name = "postamatClientOperations")
public class PostamatClientOperationsDto {

    /**
     * Without a constructor or setter this is filled only by deserialization and stays null when
     * the key is missing.
     */
    @Schema(description = "Операции")
    @SerializedName("operations")
    private List<PostamatClientOperationDto> operations;

    public List<PostamatClientOperationDto> getOperations() {
        return operations;
    }

    @Override
    public String toString() {
        return "PostamatClientOperationsDto{" +
                "operations=" + operations +
                '}';
    }
}
