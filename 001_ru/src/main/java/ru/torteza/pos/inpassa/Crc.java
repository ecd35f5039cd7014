package ru.torteza.pos.inpassa;

/**
 * Frame checksum of the same terminal family as inpas2.
 */
final class Crc {

    private Crc() {
    }

    static byte[] calculate(byte[] frame) {
        return ru.torteza.pos.inpas2.Crc.compute(frame);
    }

    static boolean isValid(byte[] frameWithCrc) {
        return ru.torteza.pos.inpas2.Crc.verify(frameWithCrc);
    }
}
