/*
 * Holds the sale-or-issue operations of a postamat behind a final list set in the constructor and
 * lets callers pick one out by its operation id.
 */
package pro.obvarel.model.point.postamat.operation.dto;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.annotation.Operation;

@Schema(description = "Клиентские операции продажи/выдачи почтомата")
@Operation(name = "postamatClientSaleOrIssueOperations")
public class PostamatClientSaleOrIssueOperationsDto {

    @Schema(description = "Операции")
    @SerializedName("operations")
    private final List<PostamatClientSaleOrIssueOperationDto> operations;

    public PostamatClientSaleOrIssueOperationsDto(List<PostamatClientSaleOrIssueOperationDto> operations) {
        this.operations = operations;
    }

    public List<PostamatClientSaleOrIssueOperationDto> getOperations() {
        return operations;
    }

    /**
     * Linear scan returning the first match, or null when the list is null or no id matches; for
     * ids [5, 7, 7], searching 7 returns the element at index 1 and searching 9 returns null.
     */
    public PostamatClientSaleOrIssueOperationDto findOperationById(long operationId) {
        if (operations != null) {
            for (PostamatClientSaleOrIssueOperationDto operation : operations) {
                if (operation.getOperationId() == operationId) {
                    return operation;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "PostamatClientSaleOrIssueOperationsDto{" +
                "operations=" + operations +
                '}';
    }
}
