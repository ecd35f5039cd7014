package pro.obvarel.model2.sale.product;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import pro.obvarel.model2.sale.AgentDto;

/**
 * Requires name, subjectType, taxId and price. Every other field is optional, and trackingType
 * defaults to 1.
 */
public class ProductBuilder {

    private final String name;
    private final int subjectType;
    private final int taxId;
    private final long price;
    private Integer id;
    private String extId;
    private List<String> barcodes = new LinkedList<>();
    private Integer taxSystemId;
    private String description;
    private String logo;
    private Integer weightNet;
    private Integer weightGross;
    private String article;
    private ProductSaleInfoDto productSaleInfo;
    private AgentDto agentData;
    /**
     * TreeSet keeps tags sorted and drops duplicates.
     */
    private Set<String> tags = new TreeSet<>();
    private int trackingType = 1;
    private ProductVariationsDto variations;

    public ProductBuilder(String name,
                          int subjectType,
                          int taxId,
                          long price) {
        this.name = name;
        this.subjectType = subjectType;
        this.taxId = taxId;
        this.price = price;
    }

    public ProductBuilder setTaxSystemId(Integer taxSystemId) {
        this.taxSystemId = taxSystemId;
        return this;
    }

    /**
     * Empty barcodes and tags are passed as null rather than as empty collections, so an unset
     * collection and an empty one end up the same.
     */
    public ProductDto build() {
        return new ProductDto(
                id,
                name,
                subjectType,
                taxId,
                taxSystemId,
                price,
                barcodes.isEmpty() ? null : barcodes,
                description,
                logo,
                extId,
                weightNet,
                weightGross,
                article,
                productSaleInfo,
                agentData,
                tags.isEmpty() ? null : tags,
                trackingType,
                variations
        );
    }
}
