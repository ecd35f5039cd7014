/*
 * Pairs a RecordId, which writes the table address into the first 4 bytes of a request, with a
 * Codec that turns the field's bytes into a T and back; readTableEx and writeTableEx consume both.
 */
package ru.torteza.hdw.proto.shtrih;

import ru.torteza.hdw.converter.Codec;

public class TableRecord<T> {

    private final RecordId recordId;
    private final Codec<T> converter;

    /**
     * Rejecting nulls here lets readTableEx and writeTableEx call getRecordId and getConverter
     * without their own checks.
     */
    public TableRecord(RecordId recordId, Codec<T> converter) {
        if (recordId == null) throw new IllegalArgumentException("RecordId is null");
        if (converter == null) throw new IllegalArgumentException("Converter is null");

        this.recordId = recordId;
        this.converter = converter;
    }

    public RecordId getRecordId() {
        return recordId;
    }

    public Codec<T> getConverter() {
        return converter;
    }

    @Override
    public String toString() {
        return "Record{" +
                "id=" + recordId +
                ", converter=" + converter +
                '}';
    }
}
