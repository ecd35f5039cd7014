/*
 * Holds one receipt line in final fields and derives the money values callers need from them.
 * getSum uses the stored sum when one is given; otherwise it computes the sum from price and
 * count. The AsDouble getters convert kopecks to rubles by dividing by 100 and thousandths to
 * units by dividing by 1000. Callers that want integers and callers that want fractions therefore
 * read the same item.
 */
package ru.torteza.hdw.dev.printer;

/**
 * One receipt line. Price and sums are in kopecks, the count in thousandths of a unit, so a count
 * of 1500 is one and a half units.
 */
public class FiscalItem {
    private final int subjectType;
    private final String name;
    private final int paymentMethod;
    private final long price;
    private final int count;
    private final Long sum;
    private final Long sumTax;
    private final int taxId;
    private final Integer taxSystemId;
    private final AgentData agentData;
    private final String markCode;

    /**
     * A null sum is computed from price and count; a null sumTax leaves the tax to the device.
     */
    public FiscalItem(int subjectType, String name, int paymentMethod, long price, int count, Long sum, Long sumTax,
            int taxId, Integer taxSystemId, AgentData agentData, String markCode) {
        this.subjectType = subjectType;
        this.name = name;
        this.paymentMethod = paymentMethod;
        this.price = price;
        this.count = count;
        this.sum = sum;
        this.sumTax = sumTax;
        this.taxId = taxId;
        this.taxSystemId = taxSystemId;
        this.agentData = agentData;
        this.markCode = markCode;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public String getName() {
        return name;
    }

    /**
     * The name cut to the length a device accepts.
     */
    public String getName(int maxLength) {
        // A null name stays null, and a name of at most maxLength characters is returned
        // unchanged. A longer name keeps its first maxLength characters, so a 70-character name
        // with maxLength 64 loses its last 6.
        return name != null && name.length() > maxLength ? name.substring(0, maxLength) : name;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public long getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public long getSum() {
        // The product is taken in double so that price times count cannot overflow long before the
        // division. For example, price 12345 and count 1500 give 18517.5, which Math.round turns
        // into 18518. An explicit sum wins even when it differs from this product.
        return sum != null ? sum : Math.round(price * (double) count / 1000);
    }

    public Long getSumTax() {
        return sumTax;
    }

    public int getTaxId() {
        return taxId;
    }

    public Integer getTaxSystemId() {
        return taxSystemId;
    }

    public AgentData getAgentData() {
        return agentData;
    }

    public String getMarkCode() {
        return markCode;
    }

    /**
     * Converts kopecks to rubles: 12345 gives 123.45.
     */
    public double getPriceAsDouble() {
        return price / 100.0;
    }

    public double getCountAsDouble() {
        return count / 1000.0;
    }

    /**
     * Goes through getSum, so a computed sum is already rounded to whole kopecks before it becomes
     * rubles.
     */
    public double getSumAsDouble() {
        return getSum() / 100.0;
    }

    @Override
    public String toString() {
        return "FiscalItem{" +
                "subjectType=" + subjectType +
                ", name='" + name + '\'' +
                ", paymentMethod=" + paymentMethod +
                ", price=" + price +
                ", count=" + count +
                ", sum=" + sum +
                ", sumTax=" + sumTax +
                ", taxId=" + taxId +
                ", taxSystemId=" + taxSystemId +
                ", agentData=" + agentData +
                ", markCode='" + markCode + '\'' +
                '}';
    }
}
