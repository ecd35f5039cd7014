/*
 * Counters of documents not yet sent to the OFD. The printer state check grades notSentCount into
 * backlog levels, and equality decides whether a new OFD status gets logged.
 */
package ru.torteza.hdw.proto.atol5;

import java.util.Date;
import java.util.Objects;

import proguard.annotation.Keep;

@Keep
public class SendStatus {
    private final int notSentCount;

    private final Date notSentFirstDocDateTime;

    private final int notSentFirstDocNumber;

    /**
     * Конструктор
     */
    public SendStatus(int notSentCount, Date notSentFirstDocDateTime, int notSentFirstDocNumber) {
        this.notSentCount = notSentCount;
        this.notSentFirstDocDateTime = notSentFirstDocDateTime;
        this.notSentFirstDocNumber = notSentFirstDocNumber;
    }

    /**
     * Количество неотправленных документов в ОФД.
     */
    public int getNotSentCount() {
        return notSentCount;
    }

    /**
     * Дата и время первого неотправленного документа.
     */
    public Date getNotSentFirstDocDateTime() {
        return notSentFirstDocDateTime;
    }

    /**
     * Номер первого неотправленного документа.
     */
    public int getNotSentFirstDocNumber() {
        return notSentFirstDocNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SendStatus that = (SendStatus) o;
        // Equality and hash leave out the first-document date, so only a change in the count or
        // the document number counts as a new status.
        return notSentCount == that.notSentCount && notSentFirstDocNumber == that.notSentFirstDocNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(notSentCount, notSentFirstDocNumber);
    }

    @Override
    public String toString() {
        return "SendStatus{" +
                "notSentCount=" + notSentCount +
                ", notSentFirstDocDateTime=" + notSentFirstDocDateTime +
                ", notSentFirstDocNumber=" + notSentFirstDocNumber +
                '}';
    }
}
