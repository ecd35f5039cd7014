/*
 * Holds a terminal answer as a map from field id byte to raw value, built by parse from a frame
 * body whose CRC bytes are already removed. Typed getters decode known fields to strings. The
 * constructor also runs the print-data field through ResponseParser once, so getParsedPrintData
 * returns that stored result.
 */
package ru.torteza.pos.inpas2;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import ru.torteza.io.ByteBlock;
import ru.torteza.io.ByteUtil;

class InpasResponse {
    private final Map<Byte, ByteBlock> fieldMap;
    private ResponseData printData;

    public InpasResponse(Map<Byte, ByteBlock> fieldMap) {
        if (fieldMap == null) {
            throw new IllegalArgumentException("Fields is null");
        }

        this.fieldMap = fieldMap;
        // Runs on every construction, including when there is no print-data field and getPrintData
        // yields null.
        printData = ResponseParser.parse(getPrintData());
    }

    public Map<Byte, ByteBlock> getFields() {
        return fieldMap;
    }

    public ByteBlock getField(Inpas.FieldType field) {
        return fieldMap.get(field.getType());
    }

    public String getFieldString(Inpas.FieldType field) {
        ByteBlock block = fieldMap.get(field.getType());
        if (block == null) {
            return null;
        }
        return new String(block.getBytes(), Inpas.CHARSET);
    }

    public String getOperationCode() {
        return getFieldString(Inpas.FieldType.OPERATION_CODE);
    }

    public String getTransactionState() {
        return getFieldString(Inpas.FieldType.TRANSACTION_STATE);
    }

    public String getTerminalId() {
        return getFieldString(Inpas.FieldType.TERMINAL_ID);
    }

    public String getPrintData() {
        return getFieldString(Inpas.FieldType.PRINT_DATA);
    }

    public boolean isWait() {
        ByteBlock block = fieldMap.get(Inpas.FieldType.OPERATION_CODE.getType());
        // Compares raw bytes rather than the decoded string, so the charset does not affect the
        // check.
        return block != null && block.contentEquals(Inpas.OperationCode.WAIT.getCodeBytes());
    }

    public ResponseData getParsedPrintData() {
        return printData;
    }

    public static InpasResponse parse(byte[] response) throws IOException {
        if (response == null || response.length < 4) {
            throw new IOException("Wrong response data");
        }

        // A TreeMap keeps fields sorted by id; a repeated id keeps only its last value.
        Map<Byte, ByteBlock> fields = new TreeMap<>();
        int pos = 0;
        // Each field is an id byte, a two-byte length and that many value bytes; for example a
        // length of 3 advances pos by 6. A single trailing byte is left unread by this bound.
        while (pos < response.length - 1) {
            byte fid = response[pos++];
            int len = ByteUtil.LittleEndianUtil.readLittleEndianInt(response, pos, 2);
            pos += 2;
            if (pos + len > response.length) {
                throw new IOException(
                        "Data is too long: " + ByteUtil.toHexFrom(response, 128) + "("
                        + response.length + "), pos=" + (pos - 3) + ", len=" + len
                );
            }
            byte[] data = ByteUtil.copyRange(response, pos, len);
            pos += len;
            fields.put(fid, new ByteBlock(data));
        }

        return new InpasResponse(fields);
    }

    @Override
    public String toString() {
        return "Response{" +
                "fields=" + fieldMap +
        '}';
    }
}
