/*
 * Decodes one byte per character by looking each byte up in a shared table, writing '?' for bytes
 * with no entry. decodeLoop follows the CharsetDecoder contract: it returns UNDERFLOW when the
 * input is used up and OVERFLOW when the output is full. CharsetDecoder drives it repeatedly until
 * the input is consumed.
 */
package ru.torteza.hdw.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.util.Map;

class MappingDecoder extends CharsetDecoder {

    private final Map<Byte, Character> byteToChar;

    public MappingDecoder(final Charset charset, final Map<Byte, Character> byteToChar,
                          final float averageCharsPerByte, final float maxCharsPerByte) {

        super(charset, averageCharsPerByte, maxCharsPerByte);

        this.byteToChar = byteToChar;
    }

    protected CoderResult decodeLoop(final ByteBuffer input, final CharBuffer output) {
        while (input.hasRemaining()) {
            final byte code = input.get();

            // The byte has already been taken from the buffer at this point, so it must be pushed
            // back before reporting OVERFLOW. Otherwise it would be lost when the caller retries
            // with a larger output buffer.
            if (!output.hasRemaining()) {
                return unreadByte(input);
            }

            // An unmapped byte never causes an error result; it becomes '?', so malformed-input
            // actions set on the decoder have no effect here.
            Character read = byteToChar.get(code);
            char result = read != null ? read : '?';

            output.put(result);
        }

        return CoderResult.UNDERFLOW;
    }

    private CoderResult unreadByte(ByteBuffer input) {
        input.position(input.position() - 1);
        return CoderResult.OVERFLOW;
    }
}
