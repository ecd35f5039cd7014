/*
 * Represents one client operation at a postamat as an immutable value: every field is final and
 * set once by the constructor, and the getters only read them back. It ties the operation to its
 * main operation, multi-parcel and extraction step, and carries SHA-256 hex strings for the
 * operation code and client token, the payment sum, a client state and nested box-level
 * ParcelOperationDto results. isPaymentRequired derives the only computed answer, from amountSum.
 */
package pro.obvarel.model.point.postamat.operation.dto;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(description = "Клиентская операция")
public class PostamatClientOperationDto {

    @Schema(description = "Уникальный идентификатор клиентской операции", requiredMode = Schema.RequiredMode.REQUIRED, example = "1")
    @SerializedName("operationId")
    private final long operationId;

    @Schema(description = "Идентификатор основной операции")
    @SerializedName("postOperationId")
    private final long postOperationId;

    /**
     * Stored as given; nothing here computes or checks the hash, so the string is only as valid as
     * what the caller passed in.
     */
    @Schema(description = "Код операции", example = "5329de7198e794837ed905d50178999de80da443c64f8a618e24742f36607e5e")
    @SerializedName("codeSha256")
    private final String codeSha256;

    @Schema(description = "Код клиента", example = "5329de7198e794837ed905d50178999de80da443c64f8a618e24742f36607e5e")
    @SerializedName("accessTokenSha256")
    private final String accessTokenSha256;

    /**
     * In kopecks per its schema, so 350000 is 3500 roubles; a long leaves room well beyond int
     * range.
     */
    @Schema(description = "Сумма оплаты заказа в копейках (0 - оплата не требуется)", requiredMode = Schema.RequiredMode.REQUIRED, example = "350000")
    @SerializedName("amountSum")
    private final long amountSum;

    /**
     * Not validated: the constructor accepts any int, although the schema allows only 0, 1, 2, 4,
     * 1000 and 1100, with values below 1000 marked non-final and 1000 and 1100 as the final
     * success and failure states.
     */
    @Schema(description = "Нефинальные статусы:\n" +
            "0 - Новая (Находится в ячейке)\n" +
            "1 - Извлекается\n" +
            "2 - Извлечено пассивно(возможна отмена, те возврат неподошедшего)\n" +
            "4 - Отмена пассивно\n\n" +

            "Финальные статусы(Успех):\n" +
            "1000 - Извлечено\n\n" +

            "Финальные статусы(Не успех):\n" +
            "1100 - Отмена (финальный)", requiredMode = Schema.RequiredMode.REQUIRED, example = "0", allowableValues = "0,1,2,4,1000,1100")
    @SerializedName("clientState")
    private final int clientState;

    @Schema(description = "Уникальный идентификатор мультипосылки", requiredMode = Schema.RequiredMode.REQUIRED, example = "2")
    @SerializedName("parcelId")
    private final long parcelId;

    @Schema(description = "Операция извлечения посылки персоной", requiredMode = Schema.RequiredMode.REQUIRED, example = "2")
    @SerializedName("extractClientStepId")
    private final int extractClientStepId;

    @Schema(description = "Операции над коробками")
    @SerializedName("parcelOperations")
    private final List<ParcelOperationDto> parcelOperations;

    public PostamatClientOperationDto(long operationId, long postOperationId, String codeSha256, String accessTokenSha256,
                                      long amountSum, int clientState, long parcelId, int extractClientStepId,
                                      List<ParcelOperationDto> parcelOperations) {
        this.operationId = operationId;
        this.postOperationId = postOperationId;
        this.codeSha256 = codeSha256;
        this.accessTokenSha256 = accessTokenSha256;
        this.amountSum = amountSum;
        this.clientState = clientState;
        this.parcelId = parcelId;
        this.extractClientStepId = extractClientStepId;
        // The caller's list is stored without a copy, and getParcelOperations hands back that same
        // reference, so the list can still change after construction even though the field is
        // final.
        this.parcelOperations = parcelOperations;
    }

    public long getOperationId() {
        return operationId;
    }

    public long getPostOperationId() {
        return postOperationId;
    }

    public String getCodeSha256() {
        return codeSha256;
    }

    public String getAccessTokenSha256() {
        return accessTokenSha256;
    }

    public long getAmountSum() {
        return amountSum;
    }

    /**
     * Derived from amountSum alone: 350000 gives true, 0 gives false, and a negative sum also
     * gives false since only values above zero count.
     */
    public boolean isPaymentRequired() {
        return amountSum > 0;
    }

    public int getClientState() {
        return clientState;
    }

    public long getParcelId() {
        return parcelId;
    }

    public int getExtractClientStepId() {
        return extractClientStepId;
    }

    public List<ParcelOperationDto> getParcelOperations() {
        return parcelOperations;
    }

    @Override
    public String toString() {
        return "PostamatClientOperationDto{" +
                "operationId=" + operationId +
                ", postOperationId=" + postOperationId +
                ", codeSha256='" + codeSha256 + '\'' +
                ", accessTokenSha256='" + accessTokenSha256 + '\'' +
                ", amountSum=" + amountSum +
                ", clientState=" + clientState +
                ", parcelId=" + parcelId +
                ", extractClientStepId=" + extractClientStepId +
                ", parcelOperations=" + parcelOperations +
                '}';
    }
}
