/*
 * Carries a command id, optional password and payload to the device and returns the reply as
 * Response2; ShtrihProtocol builds serial or host/port implementations.
 */
package ru.torteza.hdw.proto.shtrih;

import java.io.IOException;

interface ShtrihTransport {

    void open() throws IOException;

    Response2 sendRequest(int commandId, byte[] password, byte[] data) throws IOException;

    Response2 sendRequest(
            int commandId,
            byte[] password, byte[] data,
            int readTimeout,
            int timeout) throws IOException;

    void close();
}
