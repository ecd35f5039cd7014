/*
 * Transport contract: connect, exchange one command with operator, data and an optional timeout,
 * then disconnect.
 */
package ru.torteza.hdw.proto.atol;

import java.io.IOException;

public interface Connector {

    void connect() throws IOException;

    byte[] exchange(int command, byte[] operator, byte[] data, Integer timeout) throws IOException;

    void disconnect();
}
