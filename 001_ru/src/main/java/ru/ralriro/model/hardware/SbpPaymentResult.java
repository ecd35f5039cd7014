/*
 * Immutable, serializable result of a payment, carrying the sum, terminal, merchant, transaction
 * id, cryptogram and the operation time in milliseconds. Gson names each JSON field through
 * SerializedName, and Swagger describes them through ApiModelProperty, whose position values order
 * the fields in the API model. Fields are final and exposed only by getters; apart from duration,
 * the constructor stores its arguments as passed, with no null checks.
 */
package ru.ralriro.model.hardware;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import ru.ralriro.currency.Sum;

public class SbpPaymentResult implements Serializable {
    /**
     * Version for Java serialization; changing the field layout without changing this value can
     * break reading of earlier serialized instances.
     */
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "Сумма оплаты", required = true, position = 0)
    @SerializedName("paymentSum")
    private final Sum paymentSum;

    @ApiModelProperty(value = "Номер терминала", example = "Terminal-0005", required = true, position = 1)
    @SerializedName("terminal")
    private final String terminal;

    @ApiModelProperty(value = "Мерчант банковской системы", example = "demomerchant", required = true, position = 2)
    @SerializedName("merchant")
    private final String merchant;

    @ApiModelProperty(value = "Мерчант банковской системы", example = "demomerchant", required = true, position = 3)
    @SerializedName("txnId")
    private final String txnId;

    @ApiModelProperty(value = "Данные криптограммы", example = "A1235032515983010000054B527ADD42", required = true,
            position = 4
    )
    @SerializedName("cryptogram")
    private final String cryptogram;

    @ApiModelProperty(value = "Длительность операции в мс", example = "100", required = true, position = 5)
    @SerializedName("duration")
    private final long duration;

    public SbpPaymentResult(final Sum paymentSum, final String terminal, final String merchant,
                            final String txnId, final String cryptogram, final long duration
    ) {
        this.paymentSum = paymentSum;
        this.terminal = terminal;
        this.merchant = merchant;
        this.txnId = txnId;
        this.cryptogram = cryptogram;
        // Zero and negative durations are stored as 0, so an object built through this constructor
        // never reports a negative time; e.g. -5 becomes 0 while 100 stays 100.
        if (duration > 0) {
            this.duration = duration;
        } else {
            this.duration = 0L;
        }
    }

    public Sum getPaymentSum() {
        return paymentSum;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getTxnId() {
        return txnId;
    }

    public String getCryptogram() {
        return cryptogram;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "SbpPaymentResult{" +
                "paymentSum=" + paymentSum +
                ", terminal='" + terminal + '\'' +
                ", merchant='" + merchant + '\'' +
                ", txnId='" + txnId + '\'' +
                ", cryptogram='" + cryptogram + '\'' +
                ", duration=" + duration +
                '}';
    }
}
