/*
 * Checks that a received message's length lies in an inclusive range, with the range given as
 * payload sizes.
 */
package ru.torteza.hdw.proto.terminalfa;

import java.io.IOException;

import ru.torteza.io.ByteUtil;

class MessageLengthChecker {
    private final int minLength;
    private final int maxLength;
    
    public MessageLengthChecker(int length) {
        // Single-length form: new MessageLengthChecker(4) accepts only an 11-byte message.
        this(length, length);
    }

    public MessageLengthChecker(int minLength, int maxLength) {
        if(minLength < 0)
            throw new IllegalArgumentException("Wrong min length value: " + minLength);
        if(maxLength < 0)
            throw new IllegalArgumentException("Wrong max length value: " + maxLength);
        if(maxLength < minLength)
            throw new IllegalArgumentException("Max value: " + maxLength + " is less min value: " + minLength);
        // lengths include the 7 bytes of frame overhead
        this.minLength = minLength + 7;
        // The overhead of seven matches FrameCodec.buildFrame, which produces data.length + 7
        // bytes.
        this.maxLength = maxLength + 7;
    }
    
    public void checkLength(byte[] data) throws IOException {
        // Both bounds are inclusive. A length outside them throws IOException, with the message
        // shown in hex.
        if(data.length < minLength)
            throw new IOException("Message too short: " + ByteUtil.toHex(data) + ", min length: " + minLength);
        if(data.length > maxLength)
            throw new IOException("Message too long: " + ByteUtil.toHex(data) + ", max length: " + maxLength);
    }
    

}
