/*
 * Describes one client sale-or-issue operation at a postamat: its id, the postamat service id, the
 * payment sum, the multi-parcel id, box-level ParcelOperationDto results and a CartDto cart.
 * Fields are plain mutable privates with no constructor or setters, so they are populated only by
 * Gson deserialization; lookups by id go through
 * PostamatClientSaleOrIssueOperationsDto.findOperationById, which reads getOperationId.
 */
package pro.obvarel.model.point.postamat.operation.dto;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.model2.sale.cart.CartDto;

@Schema(description = "Клиентская операция продажи/выдачи")
public class PostamatClientSaleOrIssueOperationDto {

    /**
     * Compared with == by findOperationById; if two operations share an id, the first one in the
     * list is the one found.
     */
    @Schema(description = "Уникальный идентификатор клиентской операции", requiredMode = Schema.RequiredMode.REQUIRED, example = "1")
    @SerializedName("operationId")
    private long operationId;

    @Schema(description = "Идентификатор почтоматного сервиса", example = "1", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("postServiceId")
    private int postServiceId;

    /**
     * In kopecks per its schema, with 0 meaning no payment is needed; stays 0 when the JSON omits
     * it.
     */
    @Schema(description = "Сумма оплаты заказа в копейках (0 - оплата не требуется)", requiredMode = Schema.RequiredMode.REQUIRED, example = "350000")
    @SerializedName("amountSum")
    private long amountSum;

    @Schema(description = "Уникальный идентификатор мультипосылки", requiredMode = Schema.RequiredMode.REQUIRED, example = "2")
    @SerializedName("parcelId")
    private long parcelId;

    @Schema(description = "Операции над коробками")
    @SerializedName("parcelOperations")
    private List<ParcelOperationDto> parcelOperations;

    @Schema(description = "Корзина товаров")
    @SerializedName("cart")
    private CartDto cart;

    public long getOperationId() {
        return operationId;
    }

    public List<ParcelOperationDto> getParcelOperations() {
        return parcelOperations;
    }

    public CartDto getCart() {
        return cart;
    }

    @Override
    public String toString() {
        return "PostamatClientSaleOrIssueOperationDto{" +
                "operationId=" + operationId +
                ", postServiceId=" + postServiceId +
                ", amountSum=" + amountSum +
                ", parcelId=" + parcelId +
                ", parcelOperations=" + parcelOperations +
                ", cart=" + cart +
                '}';
    }
}
