/*
 * Immutable request body for one trade operation. It holds the register's OFD id and PIN, the
 * time, the operation type code, the printable flag, and the items, payments, taxes and amounts.
 * All of these come from the constructor and are stored by reference, so later changes to the
 * passed lists show up here.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class OofdTradeOperationDto {
    @SerializedName("pin")
    private final String pin;
    @SerializedName("kkm_ofd_id")
    private final int kkmOfdId;
    @SerializedName("date_time")
    private final Date dateTime;
    @SerializedName("operation")
    private final int operationType;
    @SerializedName("is_printable")
    private final boolean printable;
    @SerializedName("items")
    private final List<OofdKkmItemDto> items;
    @SerializedName("payments")
    private final List<OofdPaymentDto> payments;
    @SerializedName("taxes")
    private final List<OofdTaxDto> taxes;
    @SerializedName("amounts")
    private final OofdAmountDto amounts;
    /**
     * Every instance carries an empty customer_iin_or_bin; no constructor argument can set it.
     */
    @SerializedName("customer_iin_or_bin")
    private final String customerIinOrBin = "";

    public OofdTradeOperationDto(String pin, int kkmOfdId, Date dateTime, int operationType, boolean printable, List<OofdKkmItemDto> items, List<OofdPaymentDto> payments, List<OofdTaxDto> taxes, OofdAmountDto amounts) {
        this.pin = pin;
        this.kkmOfdId = kkmOfdId;
        this.dateTime = dateTime;
        this.operationType = operationType;
        this.printable = printable;
        this.items = items;
        this.payments = payments;
        this.taxes = taxes;
        this.amounts = amounts;
    }

    @Override
    public String toString() {
        // toString leaves out dateTime and customerIinOrBin, so logged output does not show the
        // operation time.
        return "OofdTradeOperationDto{pin='" + this.pin + '\'' + ", kkmOfdId='" + this.kkmOfdId + '\'' + ", operationType=" + this.operationType + ", printable=" + this.printable + ", items=" + this.items + ", payments=" + this.payments + ", taxes=" + this.taxes + ", amounts=" + this.amounts + '}';
    }
}
