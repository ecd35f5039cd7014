package ru.torteza.pos.inpas2;

import java.io.IOException;

/**
 * A queued job the driver executes, with the pause that follows it and whether it runs as servicing.
 */
interface Channel2 {
    void execute() throws IOException;
    int getDelaySeconds();
    boolean isServicing();
}
