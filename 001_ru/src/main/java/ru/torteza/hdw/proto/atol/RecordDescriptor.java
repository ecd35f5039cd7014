/*
 * Pairs a table record id with the codec for its value; AtolDriver's table methods write the id as
 * the request prefix and run the codec on the payload. Both parts are required and never change.
 */
package ru.torteza.hdw.proto.atol;

import ru.torteza.hdw.converter.Codec;

public class RecordDescriptor<T> {
    private final RecordId recordId;
    private final Codec<T> converter;

    public RecordDescriptor(RecordId recordId, Codec<T> converter) {
        if (recordId == null) {
            throw new IllegalArgumentException("RecordId is null");
        }
        if (converter == null) {
            throw new IllegalArgumentException("Converter is null");
        }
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
