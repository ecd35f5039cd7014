/*
 * Encodes one character per byte using a shared char-to-byte table, writing the byte for '?' for
 * characters with no entry. encodeLoop follows the CharsetEncoder contract, returning OVERFLOW
 * before consuming a character it cannot place and UNDERFLOW when the input is used up.
 */
package ru.torteza.hdw.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.Map;

class MappingEncoder extends CharsetEncoder {
    private final Map<Character, Byte> charToByte;

    public MappingEncoder(final Charset charset,
                          final Map<Character, Byte> charToByte,
                          final float averageBytesPerChar,
                          final float maxBytesPerChar) {
        super(charset, averageBytesPerChar, maxBytesPerChar);

        this.charToByte = charToByte;
    }

    protected CoderResult encodeLoop(final CharBuffer input, final ByteBuffer output) {
        while (input.hasRemaining()) {

            // Space is checked before input.get(), so on OVERFLOW no character has been consumed
            // and nothing needs to be pushed back.
            if (output.remaining() < 1) {
                return CoderResult.OVERFLOW;
            }

            final char symbol = input.get();
            final Byte read = charToByte.get(symbol);
            // Unmapped characters never produce an error result, so unmappable-character actions
            // set on the encoder have no effect.
            final byte result = read != null ? read : (byte) '?';

            output.put(result);
        }
        return CoderResult.UNDERFLOW;
    }
}
