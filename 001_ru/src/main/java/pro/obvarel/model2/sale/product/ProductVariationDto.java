/*
 * Describes one variation of a product: an optional id and external id, a name, an optional price
 * and barcodes. Unlike ProductDto, it checks its inputs in the constructor through Preconditions.
 * All its fields are final, so none can be reassigned once the instance is built.
 */
package pro.obvarel.model2.sale.product;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Positive;
import javax.validation.constraints.Size;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Schema(description = "Вариация товара")
@Keep
public class ProductVariationDto {

    @SerializedName("id")
    @Schema(description = "Id вариации товара", example = "1")
    @Positive
    private final Integer id;

    @SerializedName("extId")
    @Schema(description = "Идентификатор товара во внешней системе")
    @Size(max = 60)
    private final String extId;

    @SerializedName("name")
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "Название товара", example = "Hot dog Баварский")
    @NotBlank
    private final String name;

    @SerializedName("price")
    @Schema(description = "Цена за ед в копейках", example = "25000")
    private final Long price;

    @SerializedName("barcodes")
    @Schema(description = "Массив штрих кодов товара", example = "[\"1000000001\", \"1000000002\", \"1000000003\"]")
    private final List<@NotBlank String> barcodes;

    /**
     * All three checks run before any field is assigned, so if one of them throws, no partly
     * filled object is created. The extId check receives id == null as its condition.
     */
    public ProductVariationDto(@Positive Integer id, @Size(max = 60) String extId,
                               @NotBlank String name,
                               Long price, List<String> barcodes) {
        Preconditions.requireNotNullIf(id == null, extId, "extId");
        Preconditions.requireNotBlank(name, "name");
        Preconditions.requireNonNegative(price, "price");
        this.id = id;
        this.extId = extId;
        this.name = name;
        this.price = price;
        this.barcodes = barcodes;
    }

    public Integer getId() {
        return id;
    }

    public String getExtId() {
        return extId;
    }

    public String getName() {
        return name;
    }

    public Long getPrice() {
        return price;
    }

    public List<@NotBlank String> getBarcodes() {
        return barcodes;
    }

    @Override
    public String toString() {
        return "ProductVariationDto(id=" + this.getId() + ", extId=" + this.getExtId() + ", name=" + this.getName() + ", price=" + this.getPrice() + ", barcodes=" + this.getBarcodes() + ")";
    }
}
