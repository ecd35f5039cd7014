package ru.torteza.pos.inpas2;

import java.io.IOException;

/**
 * A channel that can be opened and queried for status and readiness.
 */
interface Channel2 {
    void open() throws IOException;
    int getStatus();
    boolean isReady();
}
