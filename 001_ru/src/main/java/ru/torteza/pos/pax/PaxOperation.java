/*
 * A job queued to PaxDriver: it is executed, then followed by its delay.
 */
package ru.torteza.pos.pax;

import java.io.IOException;

interface PaxOperation {

    void execute() throws IOException;

    int getDelaySeconds();

    boolean isCancelFirst();

}
