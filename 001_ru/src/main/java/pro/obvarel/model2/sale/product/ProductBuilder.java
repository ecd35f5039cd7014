package pro.obvarel.model2.sale.product;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import pro.obvarel.model2.sale.AgentDto;

/**
 * Requires code, typeId, categoryId and createdAt. Every other field is optional, and quantity
 * defaults to 1.
 */
public class ProductBuilder {

    private final String code;
    private final int typeId;
    private final int categoryId;
    private final long createdAt;
    private Integer id;
    private String description;
    private List<String> tags = new LinkedList<>();
    private Integer taxSystemId;
    private String brand;
    private String model;
    private Integer minPrice;
    private Integer maxPrice;
    private String unit;
    private ProductSaleInfoDto saleInfo;
    private AgentDto agent;
    /**
     * TreeSet keeps labels sorted and drops duplicates.
     */
    private Set<String> labels = new TreeSet<>();
    private int quantity = 1;
    private ProductVariationsDto variations;

    public ProductBuilder(String code,
                          int typeId,
                          int categoryId,
                          long createdAt) {
        this.code = code;
        this.typeId = typeId;
        this.categoryId = categoryId;
        this.createdAt = createdAt;
    }

    public ProductBuilder setTaxSystemId(Integer taxSystemId) {
        this.taxSystemId = taxSystemId;
        return this;
    }

    /**
     * Empty tags and labels are passed as null rather than as empty collections, so an unset
     * collection and an empty one end up the same.
     */
    public ProductDto build() {
        return new ProductDto(
                id,
                code,
                typeId,
                categoryId,
                taxSystemId,
                createdAt,
                tags.isEmpty() ? null : tags,
                brand,
                model,
                description,
                minPrice,
                maxPrice,
                unit,
                saleInfo,
                agent,
                labels.isEmpty() ? null : labels,
                quantity,
                variations
        );
    }
}
