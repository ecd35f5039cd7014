package ru.torteza.hardware.bdm.f5x;

class FrameTokenProvider implements ru.torteza.io.TokenSource {

    // separator '|' at position 4 and five positions before the end
    @Override
    public char getToken(int length, int offset) {
        // Every other position yields a space.
        return length == 4 || length == offset - 5 ? '|' : ' ';
    }
}
