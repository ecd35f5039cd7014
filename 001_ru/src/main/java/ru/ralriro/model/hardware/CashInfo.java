/*
 * Groups what a cash device handles: a set of currency strings, a set of Denomination values and a
 * map from Integer keys to BoxInfo, serialized by Gson under the names given. The constructor
 * stores all three as passed, with no null or content checks. The getters return those same
 * collection objects.
 */
package ru.ralriro.model.hardware;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import proguard.annotation.Keep;

import ru.ralriro.currency.Denomination;

@Keep
public class CashInfo implements Serializable {
  private static final long serialVersionUID = 1L;

  @SerializedName("currencies")
  private final Set<String> currencies;
  @SerializedName("denominations")
  private final Set<Denomination> denominations;
  @SerializedName("cashBoxInfos")
  private final Map<Integer, BoxInfo> cashBoxInfos;

  public CashInfo(Set<String> currencies, Set<Denomination> denominations, Map<Integer, BoxInfo> cashBoxInfos) {
    this.currencies = currencies;
    this.denominations = denominations;
    this.cashBoxInfos = cashBoxInfos;
  }

  public Set<String> getCurrencies() {
    return currencies;
  }

  public Set<Denomination> getDenominations() {
    return denominations;
  }

  public Map<Integer, BoxInfo> getCashBoxInfos() {
    return cashBoxInfos;
  }

  @Override
  public String toString() {
    return "CashInfo{" +
            "currencies=" + currencies +
            ", denominations=" + denominations +
            ", cashBoxInfos=" + cashBoxInfos +
            '}';
  }
}
