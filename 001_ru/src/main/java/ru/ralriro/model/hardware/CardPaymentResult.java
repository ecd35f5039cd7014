/*
 * Immutable record of a finished card payment: the paid Sum plus terminal, masked card,
 * authorization, reference, timing and receipt details. Gson serializes it under the names given,
 * and the Swagger annotations describe it for API documentation, with position values fixing the
 * property order 0..11. Only the sum is checked; every other field is stored as passed and may be
 * null or zero.
 */
package ru.ralriro.model.hardware;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import proguard.annotation.Keep;

import ru.ralriro.currency.Sum;

@ApiModel(description = "Результат оплаты картой")
@Keep
public class CardPaymentResult implements Serializable {
  private static final long serialVersionUID = 1L;

  @ApiModelProperty(value = "Сумма оплаты", required = true, position = 0)
  @SerializedName("paymentSum")
  private final Sum paymentSum;
  @ApiModelProperty(value = "Номер терминала", example = "Terminal-0005", required = true, position = 1)
  @SerializedName("terminal")
  private final String terminal;
  @ApiModelProperty(value = "Замаскированный номер карты", example = "2222************5555", required = true, position = 2)
  @SerializedName("pan")
  private final String pan;
  @ApiModelProperty(value = "Тип карты", example = "Visa", required = true, position = 3)
  @SerializedName("cardName")
  private final String cardName;
  /**
   * The numeric card type is kept alongside the textual cardName, and the two are not checked
   * against each other.
   */
  @ApiModelProperty(value = "Тип карты", example = "4", required = true, position = 4)
  @SerializedName("cardType")
  private final int cardType;
  @ApiModelProperty(value = "Код авторизации", example = "1234AR", required = true, position = 5)
  @SerializedName("authCode")
  private final String authCode;
  @ApiModelProperty(value = "Мерчант банковской системы", example = "demomerchant", required = true, position = 6)
  @SerializedName("merchant")
  private final String merchant;
  @ApiModelProperty(value = "ARN (\"Actual Reference number\") / RRN", example = "744123", required = true, position = 7)
  @SerializedName("refNum")
  private final String refNum;
  /**
   * Gson serializes this as a Date, so its JSON text follows the date settings of the Gson
   * instance in use.
   */
  @ApiModelProperty(value = "Время транзакции", example = "2020-10-26T11:48:01.897+0700", required = true, position = 8)
  @SerializedName("txnDate")
  private final Date txnDate;
  /**
   * Stays 0 when the constructor without a docNum argument is used.
   */
  @ApiModelProperty(value = "Номер чека пос-терминала", example = "9", required = true, position = 9)
  @SerializedName("docNum")
  private final int docNum;
  @ApiModelProperty(value = "Копия чека", example = "9", required = true, position = 10)
  @SerializedName("receipt")
  private final String receipt;
  @ApiModelProperty(value = "Длительность операции в мс", example = "100", required = true, position = 11)
  @SerializedName("duration")
  private final long duration;

  /**
   * Takes the same arguments without docNum, fills docNum with 0 and delegates.
   */
  public CardPaymentResult(Sum paymentSum, String terminal, String pan, String cardName, int cardType, String authCode, String merchant, String refNum, Date txnDate, String receipt, long duration) {
    this(paymentSum, terminal, pan, cardName, cardType, authCode, merchant, refNum, txnDate, 0, receipt, duration);
  }

  public CardPaymentResult(Sum paymentSum, String terminal, String pan, String cardName, int cardType, String authCode, String merchant, String refNum, Date txnDate, int docNum, String receipt, long duration) {
    // A null sum is rejected with IllegalArgumentException; the strings, the date and the numbers
    // are accepted unchecked, including empty strings and negative values.
    if (paymentSum == null) {
      throw new IllegalArgumentException("Sum must be set");
    }
    this.paymentSum = paymentSum;
    this.terminal = terminal;
    this.pan = pan;
    this.cardName = cardName;
    this.cardType = cardType;
    this.authCode = authCode;
    this.merchant = merchant;
    this.refNum = refNum;
    // The Date reference is kept as passed and getTxnDate returns that same object, so a caller
    // that later changes the Date changes this record too.
    this.txnDate = txnDate;
    this.docNum = docNum;
    this.receipt = receipt;
    this.duration = duration;
  }

  public Sum getPaymentSum() {
    return paymentSum;
  }

  public String getTerminal() {
    return terminal;
  }

  public String getPan() {
    return pan;
  }

  public String getCardName() {
    return cardName;
  }

  public int getCardType() {
    return cardType;
  }

  public String getAuthCode() {
    return authCode;
  }

  public String getMerchant() {
    return merchant;
  }

  public String getRefNum() {
    return refNum;
  }

  public Date getTxnDate() {
    return txnDate;
  }

  public String getReceipt() {
    return receipt;
  }

  public long getDuration() {
    return duration;
  }

  public int getDocNum() {
    return docNum;
  }

  @Override
  public String toString() {
    // Lists every field and wraps string values in single quotes, so a null string prints as
    // 'null' while a null date prints as null without quotes.
    return "CardPaymentResult{" +
            "paymentSum=" + paymentSum +
            ", terminal='" + terminal + '\'' +
            ", pan='" + pan + '\'' +
            ", cardName='" + cardName + '\'' +
            ", cardType=" + cardType +
            ", authCode='" + authCode + '\'' +
            ", merchant='" + merchant + '\'' +
            ", refNum='" + refNum + '\'' +
            ", txnDate=" + txnDate +
            ", docNum=" + docNum +
            ", receipt='" + receipt + '\'' +
            ", duration=" + duration +
            '}';
  }
}
