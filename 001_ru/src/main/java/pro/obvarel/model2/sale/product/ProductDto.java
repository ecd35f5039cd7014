/*
 * Holds one storefront product as a set of values. Each value maps to the JSON key given by its
 * @SerializedName, and the @Schema annotations describe it for OpenAPI. Every field except
 * variations is final and set once by the constructor; only variations can be replaced later,
 * through setVariations. The validate method from Validatable checks id, name, price, taxId and
 * subjectType by hand and reports the first failure as an ObjectNotValidException. Equality and
 * hashing use only id, name and price, so nested sale info, agent data, tags and variations never
 * affect them.
 */
package pro.obvarel.model2.sale.product;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Positive;
import javax.validation.constraints.Size;

import pro.obvarel.model2.sale.AgentDto;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

import proguard.annotation.Keep;

/**
 * The Bean Validation annotations on fields and constructor parameters declare constraints for a
 * validator to read. The constructor enforces none of them, and validate repeats only some.
 */
@Schema(description = "Товар для товарной витрины")
@Keep
public class ProductDto implements Validatable {

    @SerializedName("id")
    @Schema(description = "Id товара", example = "1")
    @Positive
    private final Integer id;

    @SerializedName("name")
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "Название товара", example = "Hot dog Баварский")
    @NotBlank
    private final String name;

    @SerializedName("subjectType")
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "Тип товара согласно 54 ФЗ (тег 1030) \n[документ] (http://www.consultant.ru/document/cons_doc_LAW_362322/06991cb206bc305c3c6fc273b146b19cff730266/)", example = "1", allowableValues = "1,3,4,10")
    private final int subjectType;

    @SerializedName("taxId")
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "Код ставки НДС согласно 54 ФЗ (тег 1199) \n[документ] (http://www.consultant.ru/document/cons_doc_LAW_362322/338afff6ce138d548f34d24c40f7a7b1c2185ecc/)", example = "1", allowableValues = "1,2,3,4,5,6")
    private final int taxId;

    @SerializedName("taxSystemId")
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "Система налогообложения (tag=1055) \n[документ] (http://www.consultant.ru/document/cons_doc_LAW_362322/7055f4c082d306e7c5b11804cdb66592aa5ef4a1/)", example = "16", allowableValues = "1,2,4,8,16,32")
    private final Integer taxSystemId;

    @SerializedName("price")
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "Цена за ед в копейках", example = "25000")
    private final long price;

    @SerializedName("barcodes")
    @Schema(description = "Массив штрих кодов товара", example = "[\"1000000001\", \"1000000002\", \"1000000003\"]")
    private final List<String> barcodes;

    @SerializedName("description")
    @Schema(description = "Описание товара", example = "Мягкая булочка, толстая сосисочка, тянущийся сыр, хрустящий огурчик, остренькая горчичка")
    private final String description;

    @SerializedName("logo")
    @Schema(description = "URL к значку товара", example = "https://shop.example/fast_food/hot_dog.png")
    private final String logo;

    @SerializedName("extId")
    @Schema(description = "Идентификатор товара во внешней системе")
    @Size(max = 60)
    private final String extId;

    @SerializedName("weightNet")
    @Schema(description = "Масса нетто, грамм", example = "250")
    private final Integer weightNet;

    @SerializedName("weightGross")
    @Schema(description = "Масса брутто, грамм", example = "260")
    private final Integer weightGross;

    @SerializedName("article")
    @Size(max = 6)
    @Schema(description = "Артикул", example = "X-1234")
    private final String article;

    @SerializedName("productSaleInfo")
    @Schema(description = "Информация о товаре для конкретной товарной витрины", requiredMode = Schema.RequiredMode.REQUIRED)
    private final ProductSaleInfoDto productSaleInfo;

    @SerializedName("agentData")
    @Schema(description = "Агентские данные")
    private final AgentDto agentData;

    @SerializedName("tags")
    @Schema(description = "Тэги продукта, берутся из продуктов и групп")
    private final Set<String> tags;

    @SerializedName("trackingType")
    @Schema(description = "Тип маркировки товара:\n" +
            "1 - Без маркировки\n" +
            "2 - Маркируется, но как именно не уточняется\n" +
            "3 - Молочная продукция\n" +
            "4 - Вода\n" +
            "5 - Табак\n" +
            "6 - Альтернативная табачная продукция\n" +
            "7 - Никотиносодержащая продукция\n" +
            "8 - Шины и покрышки\n" +
            "9 - Обувь\n" +
            "10 - Духи и туалетная вода\n" +
            "11 - Фотокамеры и лампы-вспышки\n" +
            "12 - Одежда\n" +
            "13 - Постельное белье\n",
            allowableValues = "range[1, 13]")
    private final int trackingType;

    @SerializedName("variations")
    @Schema(description = "Справочник вариаций продуктов")
    private ProductVariationsDto variations;

    /**
     * Assigns each argument to its field with no copying and no checks. Call validate to apply the
     * hand-written rules.
     */
    public ProductDto(@Positive Integer id, @NotBlank String name, int subjectType, int taxId, Integer taxSystemId,
                      long price, List<String> barcodes, String description, String logo, @Size(max = 60) String extId,
                      Integer weightNet, Integer weightGross, String article,
                      ProductSaleInfoDto productSaleInfo, AgentDto agentData, Set<String> tags,
                      int trackingType, ProductVariationsDto variations) {
        this.id = id;
        this.name = name;
        this.subjectType = subjectType;
        this.taxId = taxId;
        this.taxSystemId = taxSystemId;
        this.price = price;
        this.barcodes = barcodes;
        this.description = description;
        this.logo = logo;
        this.extId = extId;
        this.weightNet = weightNet;
        this.weightGross = weightGross;
        this.article = article;
        this.productSaleInfo = productSaleInfo;
        this.agentData = agentData;
        this.tags = tags;
        this.trackingType = trackingType;
        this.variations = variations;
    }

    /**
     * Checks run in a fixed order, and the first failure throws, so the message names only one
     * problem. For example, id 0 with a blank name reports "Wrong id: 0" and never reaches the
     * name check.
     */
    @Override
    public void validate() throws ObjectNotValidException {
        if (id != null && id <= 0)
            throw new ObjectNotValidException("Wrong id: " + id);

        // trim() makes a name of only spaces count as empty, so "   " fails the same way as null.
        if (name == null || name.trim().isEmpty())
            throw new ObjectNotValidException("Name is null or empty");


        if (price < 0)
            throw new ObjectNotValidException("Wrong price: " + price);

        if (taxId < 1 || taxId > 6)
            throw new ObjectNotValidException("Wrong taxId: " + taxId);

        if (subjectType < 1 || subjectType > 100)
            throw new ObjectNotValidException("Wrong subjectType: " + subjectType);
    }

    /**
     * Two products with the same id, name and price are equal even when their barcodes, tax codes
     * or variations differ. Two null ids match each other through Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass() rather than instanceof means an instance of a subclass never equals a
        // plain ProductDto.
        if (o == null || getClass() != o.getClass()) return false;
        ProductDto that = (ProductDto) o;
        return price == that.price &&
                Objects.equals(id, that.id) &&
                Objects.equals(name, that.name);
    }

    /**
     * Hashes the same three fields that equals compares, so equal objects always get equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, name, price);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public int getTaxId() {
        return taxId;
    }

    public Integer getTaxSystemId() {
        return taxSystemId;
    }

    public long getPrice() {
        return price;
    }

    public List<String> getBarcodes() {
        return barcodes;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getExtId() {
        return extId;
    }

    public Integer getWeightNet() {
        return weightNet;
    }

    public Integer getWeightGross() {
        return weightGross;
    }

    public String getArticle() {
        return article;
    }

    public ProductSaleInfoDto getProductSaleInfo() {
        return productSaleInfo;
    }

    public AgentDto getAgentData() {
        return agentData;
    }

    public Set<String> getTags() {
        return tags;
    }

    public int getTrackingType() {
        return trackingType;
    }

    public ProductVariationsDto getVariations() {
        return variations;
    }

    /**
     * Replaces the variations reference in place. The change shows in toString but not in equals
     * or hashCode.
     */
    public void setVariations(ProductVariationsDto variations) {
        this.variations = variations;
    }

    /**
     * Lists every field through its getter. Collections and nested DTOs print through their own
     * toString, and null values print as null.
     */
    @Override
    public String toString() {
        return "ProductDto(id=" + this.getId() + ", name=" + this.getName() + ", subjectType=" + this.getSubjectType() + ", taxId=" + this.getTaxId() + ", taxSystemId=" + this.getTaxSystemId() + ", price=" + this.getPrice() + ", barcodes=" + this.getBarcodes() + ", description=" + this.getDescription() + ", logo=" + this.getLogo() + ", extId=" + this.getExtId() + ", weightNet=" + this.getWeightNet() + ", weightGross=" + this.getWeightGross() + ", article=" + this.getArticle() + ", productSaleInfo=" + this.getProductSaleInfo() + ", agentData=" + this.getAgentData() + ", tags=" + this.getTags() + ", trackingType=" + this.getTrackingType() + ", variations=" + this.getVariations() + ")";
    }
}
