/*
 * Holds settings for how a self-service device handles its fiscal shift and its POS terminal
 * shift. For each shift there is an optional time of day for automatic closing and a flag for
 * closing on expiry, and the fiscal side adds a flag for reopening right after closing. The values
 * are set once in the constructor and are then only read through the getters and toString. Gson
 * maps them by the SerializedName keys, and the Schema annotations document them.
 */
package pro.obvarel.model2.ref;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalTime;

import proguard.annotation.Keep;

@Schema(description = "Справочник описывает поведение устройства самообслуживания при работе с кассовой сменой и банковским днем") @Keep
public class BusinessDayProfileDto  {
    /**
     * LocalTime is an object, so both auto-close times can be null. The three flags are primitive
     * booleans and always hold true or false.
     */
    @SerializedName("fiscalAutoCloseShift")           @Schema(description = "Автоматически закрывать смену в указанное время", example = "10:15:30")                         private final LocalTime fiscalAutoCloseShift;
    @SerializedName("fiscalCloseShiftOnExpire")       @Schema(description = "Признак необходимости генерации динамического ключа для авторизации на почтомате", example = "true", requiredMode = Schema.RequiredMode.REQUIRED) private final boolean fiscalCloseShiftOnExpire;
    @SerializedName("fiscalOpenShiftAfterClose")      @Schema(description = "Открывать смену сразу после закрытия. В противном случае смена будет открываться первым документом", example = "true", requiredMode = Schema.RequiredMode.REQUIRED) private final boolean fiscalOpenShiftAfterClose;
    @SerializedName("posAutoCloseShift")              @Schema(description = "Автоматически закрывать POS в указанное время", example = "23:59:59")                         private final LocalTime posAutoCloseShift;
    @SerializedName("posCloseShiftOnExpire")          @Schema(description = "POS-Терминал: автоматически закрывать смену при ее окончании.", example = "true", requiredMode = Schema.RequiredMode.REQUIRED) private final boolean posCloseShiftOnExpire;

    /**
     * The parameters come with the fiscal settings first and the POS settings after them. Three of
     * them are booleans, so passing them in the wrong order still compiles, and their positions
     * must be matched by hand.
     */
    public BusinessDayProfileDto(LocalTime fiscalAutoCloseShift, boolean fiscalCloseShiftOnExpire, boolean fiscalOpenShiftAfterClose, LocalTime posAutoCloseShift, boolean posCloseShiftOnExpire) {
        this.fiscalAutoCloseShift = fiscalAutoCloseShift;
        this.fiscalCloseShiftOnExpire = fiscalCloseShiftOnExpire;
        this.fiscalOpenShiftAfterClose = fiscalOpenShiftAfterClose;
        this.posAutoCloseShift = posAutoCloseShift;
        this.posCloseShiftOnExpire = posCloseShiftOnExpire;
    }

    public LocalTime getFiscalAutoCloseShift() {
        return fiscalAutoCloseShift;
    }

    public boolean isFiscalCloseShiftOnExpire() {
        return fiscalCloseShiftOnExpire;
    }

    public boolean isFiscalOpenShiftAfterClose() {
        return fiscalOpenShiftAfterClose;
    }

    public LocalTime getPosAutoCloseShift() {
        return posAutoCloseShift;
    }

    public boolean isPosCloseShiftOnExpire() {
        return posCloseShiftOnExpire;
    }

    /**
     * LocalTime.toString drops zero seconds, so 23:59:00 prints as 23:59, while the example
     * 10:15:30 prints in full.
     */
    @Override
    public String toString() {
        return "BusinessDayProfileDto(fiscalAutoCloseShift=" + this.getFiscalAutoCloseShift() + ", fiscalCloseShiftOnExpire=" + this.isFiscalCloseShiftOnExpire() + ", fiscalOpenShiftAfterClose=" + this.isFiscalOpenShiftAfterClose() + ", posAutoCloseShift=" + this.getPosAutoCloseShift() + ", posCloseShiftOnExpire=" + this.isPosCloseShiftOnExpire() + ")";
    }
}
