/*
 * Builds the body of a terminal request as an ordered list of type-length-value fields, with the
 * operation code stored as the first field by the constructor. Callers add further fields, then
 * toBytes joins them in insertion order for the session to wrap in a frame.
 */
package ru.torteza.pos.inpas2;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

import ru.torteza.io.ByteUtil;

class InpasRequest {
    private final Inpas.OperationCode operationCode;
    private final List<byte[]> fields = new LinkedList<>();

    public InpasRequest(Inpas.OperationCode operationCode) {
        if (operationCode == null) {
            throw new IllegalArgumentException("Code is null");
        }

        this.operationCode = operationCode;

        // Adding the code here puts it first in the field list; getOperationCode returns the value
        // kept in the field, not one re-read from the bytes.
        appendField(Inpas.FieldType.OPERATION_CODE.getType(), operationCode.getCodeBytes());
    }

    public Inpas.OperationCode getOperationCode() {
        return operationCode;
    }

    public void addField(Inpas.FieldType type, byte[] data) {
        appendField(type.getType(), data);
    }

    public void addField(Inpas.FieldType type, String data) {
        appendField(type.getType(), data.getBytes(StandardCharsets.UTF_8));
    }

    // field layout: type byte, two length bytes, value
    private void appendField(byte type, byte[] blocks) {
        fields.add(ByteUtil.concat(
                new byte[] {
                        type
                },
                ByteUtil.LittleEndianUtil.toBigEndianBytes(blocks.length, 2)
                , blocks
        ));
    }

    public byte[] toBytes() {
        return ByteUtil.concatCollection(fields);
    }

    public List<byte[]> getFields() {
        // Returns the live list, so changes made by a caller alter later toBytes output.
        return fields;
    }
}
