/*
 * The outcome of printing a receipt, serialised under Gson names. It holds a success flag plus
 * fiscal data from at most one source: a list of fiscalizations from the printer driver, or a
 * single result from the external fiscalizer.
 */
package pro.obvarel.daemon.module.payment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.hardware.fiscalizator.FiscalizatorResult;
import pro.obvarel.model2.sale.FiscalizationsDto;

import proguard.annotation.Keep;

import ru.ralriro.model.hardware.FiscalizationDto;

@Keep
public class PrintResult {
    @SerializedName("success")
    private final boolean success;
    @SerializedName("fiscalizations")
    private final List<FiscalizationDto> fiscalizations;
    @SerializedName("apiFiscalization")
    private final FiscalizatorResult apiFiscalization;

    /**
     * Each check ties one source's presence to the other being null, so the two sources cannot
     * both be set. Both may be null.
     */
    public PrintResult(boolean success, List<FiscalizationDto> fiscalizations, FiscalizatorResult apiFiscalization) {
        Preconditions.requireNullIf(fiscalizations != null, apiFiscalization, "apiFiscalization");
        Preconditions.requireNullIf(apiFiscalization != null, fiscalizations, "fiscalizations");
        this.success = success;
        this.fiscalizations = fiscalizations;
        this.apiFiscalization = apiFiscalization;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<FiscalizationDto> getFiscalizations() {
        return fiscalizations;
    }

    public FiscalizatorResult getApiFiscalization() {
        return apiFiscalization;
    }

    /**
     * Wraps the driver fiscalizations for callers. Returns null instead of an empty wrapper when
     * there are none, which includes the case where the data came from the external fiscalizer.
     */
    public FiscalizationsDto getFiscalizationsDto() {
        return fiscalizations != null && !fiscalizations.isEmpty() ? new FiscalizationsDto(fiscalizations) : null;
    }

    @Override
    public String toString() {
        return "PrintResult{" +
                "success=" + success +
                ", fiscalizations=" + fiscalizations +
                ", apiFiscalization=" + apiFiscalization +
                '}';
    }
}
