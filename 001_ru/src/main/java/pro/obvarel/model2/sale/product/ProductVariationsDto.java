/*
 * Holds a titled list of product variations with an optional default index, written by Gson under
 * the @SerializedName keys and described for OpenAPI by the @Schema annotations. The constructor
 * checks the list and the index through Preconditions. The javax.validation annotations, such as
 * the two-character minimum on title, apply only when a Bean Validation validator is run on the
 * object.
 */
package pro.obvarel.model2.sale.product;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.PositiveOrZero;
import javax.validation.constraints.Size;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Schema(description = "Вариации товара вместе с титлом")
@Keep
public class ProductVariationsDto {

    @Schema(description = "Заголовок списка вариаций", requiredMode = Schema.RequiredMode.NOT_REQUIRED, example = "Выберите цвет:")
    @SerializedName("title")
    @Size(min = 2)
    private final String title;

    @Schema(description = "Дефолтный элемент из списка", requiredMode = Schema.RequiredMode.NOT_REQUIRED, example = "0")
    @SerializedName("defaultElement")
    @PositiveOrZero
    private final Integer defaultElement;

    @Schema(description = "Список вариаций товара", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("variations")
    @NotEmpty
    private final List<@Valid ProductVariationDto> variations;

    public ProductVariationsDto(final String title,
                                final Integer defaultElement,
                                final List<ProductVariationDto> variations) {
        // Runs before the range check, so variations.size() below is reached only after the list
        // has passed this check.
        Preconditions.requireNonEmpty(variations, "variations");

        if (defaultElement != null) {
            // The bounds passed are 0 and variations.size() - 1, so with three variations they are
            // 0 and 2. A null default skips the check.
            Preconditions.requireInRange(defaultElement, 0, variations.size() - 1, "defaultElement");
        }
        this.title = title;
        this.defaultElement = defaultElement;
        this.variations = variations;
    }

    public String getTitle() {
        return title;
    }

    public Integer getDefaultElement() {
        return defaultElement;
    }

    public List<@Valid ProductVariationDto> getVariations() {
        return variations;
    }

    @Override
    public String toString() {
        return "ProductVariationsDto(title=" + this.getTitle() + ", defaultElement=" + this.getDefaultElement() + ", variations=" + this.getVariations() + ")";
    }
}
