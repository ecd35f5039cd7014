/*
 * Gson model of the device status reply. currentDateTime is read through LocalDateTimeAdapter,
 * shift is kept as the raw string and read through three predicates, and the rest are plain flags.
 * Atol5Printer caches one instance and compares each new reply with equals to decide whether a
 * state change is logged. Once built, nothing in the class changes its fields.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.time.LocalDateTime;
import java.util.Objects;

import proguard.annotation.Keep;

import ru.torteza.hdw.proto.atol5.adapters.LocalDateTimeAdapter;

/**
 * Keeps this class through ProGuard processing, since Gson fills it by reflection.
 */
@Keep
class ResponseStatus {
    @SerializedName("currentDateTime")
    @JsonAdapter(LocalDateTimeAdapter.class)
    private LocalDateTime currentDateTime;
    /**
     * Any value other than "opened", "closed" and "expired", or null, makes all three shift
     * predicates return false.
     */
    @SerializedName(value = "shift")
    private String shift;
    @SerializedName(value = "blocked")
    private boolean blocked;
    @SerializedName(value = "coverOpened")
    private boolean coverOpened;
    /**
     * If the reply has no paperPresent key, the flag stays false, and the printer state getters
     * then report no paper with code 1.
     */
    @SerializedName(value = "paperPresent")
    private boolean paperPresent;
    @SerializedName(value = "fiscal")
    private boolean fiscal;
    @SerializedName(value = "fnFiscal")
    private boolean fnFiscal;
    @SerializedName(value = "fnPresent")
    private boolean fnPresent;
    @SerializedName(value = "cashDrawerOpened")
    private boolean cashDrawerOpened;

    /// <summary>
    /// Конструктор
    /// </summary>
    /// <param name="currentDateTime">Текущие дата и время на ККТ.</param>
    /// <param name="shift">Состояние смены: opened, closed или expired.</param>
    /// <param name="blocked">true – устройство заблокировано.</param>
    /// <param name="coverOpened">Открыта крышка: true – крышка открыта.</param>
    /// <param name="paperPresent">Бумага: true – бумага в наличии.</param>
    /// <param name="fiscal">true – ККТ фискализирована.</param>
    /// <param name="fnFiscal">true – ФН фискализирован.</param>
    /// <param name="fnPresent">Фискальный накопитель присутствует.</param>
    /// <param name="cashDrawerOpened">Денежный ящик: true – денежный ящик открыт.</param>
    public ResponseStatus(
            LocalDateTime currentDateTime,
            String shift,
            boolean blocked,
            boolean coverOpened,
            boolean paperPresent,
            boolean fiscal,
            boolean fnFiscal,
            boolean fnPresent,
            boolean cashDrawerOpened
    ) {
        this.currentDateTime = currentDateTime;
        this.shift = shift;
        this.blocked = blocked;
        this.coverOpened = coverOpened;
        this.paperPresent = paperPresent;
        this.fiscal = fiscal;
        this.fnFiscal = fnFiscal;
        this.fnPresent = fnPresent;
        this.cashDrawerOpened = cashDrawerOpened;
    }

    public LocalDateTime getCurrentDateTime() {
        return currentDateTime;
    }

    /**
     * Comparing against the literal means a null shift gives false without an exception.
     */
    public boolean isShiftOpen() {
        return "opened".equals(shift);
    }

    public boolean isShiftClose() {
        return "closed".equals(shift);
    }

    public boolean isShiftExpire() {
        return "expired".equals(shift);
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isCoverOpened() {
        return coverOpened;
    }

    public boolean isPaperPresent() {
        return paperPresent;
    }

    public boolean isFiscal() {
        return fiscal;
    }

    public boolean isFnFiscal() {
        return fnFiscal;
    }

    public boolean isFnPresent() {
        return fnPresent;
    }

    public boolean isCashDrawerOpened() {
        return cashDrawerOpened;
    }

    @Override
    public boolean equals(Object o) {
        // currentDateTime is left out of equality, so two replies that differ only in device time
        // are equal, and the printer logs a new state only when a flag or the shift changes.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ResponseStatus that = (ResponseStatus) o;
        return blocked == that.blocked &&
                coverOpened == that.coverOpened &&
                paperPresent == that.paperPresent &&
                fiscal == that.fiscal &&
                fnFiscal == that.fnFiscal &&
                fnPresent == that.fnPresent &&
                cashDrawerOpened == that.cashDrawerOpened &&
                Objects.equals(shift, that.shift);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects always have equal hashes.
        return Objects.hash(shift, blocked, coverOpened, paperPresent, fiscal, fnFiscal, fnPresent, cashDrawerOpened);
    }

    @Override
    public String toString() {
        // Unlike equals, the text includes the device time.
        return "ResponseStatus{" +
                "currentDateTime=" + currentDateTime +
                ", shift='" + shift + '\'' +
                ", blocked=" + blocked +
                ", coverOpened=" + coverOpened +
                ", paperPresent=" + paperPresent +
                ", fiscal=" + fiscal +
                ", fnFiscal=" + fnFiscal +
                ", fnPresent=" + fnPresent +
                ", cashDrawerOpened=" + cashDrawerOpened +
                '}';
    }
}
