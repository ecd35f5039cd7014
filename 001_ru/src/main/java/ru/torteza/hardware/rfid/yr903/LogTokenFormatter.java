/*
 * Supplies log separators: a bar at position 3 and at the last byte, otherwise a space.
 */
package ru.torteza.hardware.rfid.yr903;

import ru.torteza.io.TokenSource;

class LogTokenFormatter implements TokenSource {
    @Override
    public char getToken(final int pos, final int length) {
        return (pos == 3 || pos == length - 1) ? '|' : ' ';
    }
}
