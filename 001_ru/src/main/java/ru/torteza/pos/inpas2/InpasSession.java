/*
 * Runs one request-response exchange with a payment terminal over a PortChannel and, while
 * waiting, acts as a network relay for the terminal. execute opens the port and sends the framed
 * request with ACK/NAK retries. It then reads answers, skipping wait answers, until one carries
 * the request's operation code. Answers with code 63 are user commands asking this side to open or
 * close a TCP socket, or to write to or read from it, and each gets a result request in reply. The
 * port and the relay socket, shared through fields, are both closed when execute ends.
 */
package ru.torteza.pos.inpas2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;

import ru.torteza.io.ByteBlock;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io2.PortChannel;

class InpasSession {
    private final PortChannel connection;
    private Socket socket = new Socket();
    private OutputStream output;
    private final Logger logger;
    private InputStream input;
    /**
     * Frame start bytes handed to the frame reader; readFrame later rejects frames that start with
     * SOH.
     */
    private static final Set<Byte> startBytes = new HashSet<>();

    static {
        // STX and SOH
        startBytes.add((byte) 2);
        startBytes.add((byte) 1);
    }

    public InpasSession(PortChannel connection, Logger logger) {
        if (connection == null) {
            throw new IllegalArgumentException("Connection is null");
        }
        if (logger == null) {
            throw new IllegalArgumentException("Logger is null");
        }

        this.connection = connection;
        this.logger = logger;
    }

    public PortChannel getConnection() {
        return connection;
    }

    public InpasResponse execute(InpasRequest request) throws IOException {
        try {
            connection.open();
            sendRequest(request);
            // The first answer is read here and passed in; waitForCode keeps reading until the
            // codes match.
            InpasResponse response = waitForCode(receiveAnswer(), request.getOperationCode().getCode());
            if (!Objects.equals(response.getOperationCode(), request.getOperationCode().getCode())) {
                throw new IOException("Received a response from another request, request code="
                        + request.getOperationCode().getCode() + ", response code=" + response.getOperationCode());
            }
            return response;
        } finally {
            // Runs on success and on failure, so a relay socket opened during this call is closed
            // when the call ends.
            connection.close();
            closeSocket();
        }
    }

    private InpasResponse waitForCode(InpasResponse response, String code) throws IOException {
        // An answer with a different code is either handled as a user command (63) or ignored, and
        // the next answer is read; this loop sets no limit of its own beyond the limits inside
        // receiveAnswer.
        while (!Objects.equals(response.getOperationCode(), code)) {
            // user command: the terminal asks us to do network I/O on its behalf
            if ("63".equals(response.getOperationCode())) {
                String command = response.getFieldString(Inpas.FieldType.USER_CMD_MODE_2);
                String mode = response.getFieldString(Inpas.FieldType.USER_CMD_MODE_1);
                logger.info("Process user cmd={}, mode={}", command, mode);
                // Command 16 opens or closes the relay socket, 17 writes or reads through it, and
                // 18 is refused; the mode field picks the direction.
                switch (command) {
                    case "16":
                        handleConnectMode(response, mode);
                        break;
                    case "17":
                        handleIoMode(response, mode);
                        break;
                    case "18":
                        rejectSslMode(response, mode);
                        break;
                    default:
                        logger.error("Unknown command: {}", command);
                }
            }
            response = receiveAnswer();
        }
        return response;
    }

    private void rejectSslMode(InpasResponse response, String mode) {
        logger.error("Ssl mode is not supported");
        sendResult("18", false, null);
    }

    private void handleConnectMode(InpasResponse response, String mode) throws IOException {
        // Mode 1 connects and mode 0 closes; any other mode is only logged and sends no reply to
        // the terminal.
        if ("1".equals(mode)) {
            connectToHost(response);
        } else if ("0".equals(mode)) {
            closeConnection();
        } else {
            logger.error("Unknown mode: {}", mode);
        }
    }

    private void connectToHost(InpasResponse response) throws IOException {
        logger.info("Run connect");
        String host = response.getFieldString(Inpas.FieldType.CRYPTOGRAM);
        logger.info("Host: {}", host);
        try {
            // Drops any earlier socket first, because closeSocket nulls the stream fields that the
            // new socket's streams replace.
            closeSocket();
            socket = new Socket();
            logger.info("Try to connect to host");
            // The connect waits up to 15 s and later reads on the socket up to 60 s. A failure is
            // reported to the terminal as a failed connect instead of ending the exchange.
            socket.connect(parseAddress(host), 15000);
            socket.setSoTimeout(60000);
            output = socket.getOutputStream();
            input = socket.getInputStream();
            logger.info("Success");
            sendConnectResult(true);
        } catch (IOException ex) {
            logger.error("Error on try connect", ex);
            sendConnectResult(false);
        }
        logger.info("\n");
    }

    private void closeConnection() {
        logger.info("Close connection");
        closeSocket();
        // Closing always reports success to the terminal.
        sendConnectResult(true);
        logger.info("\n");
    }

    void closeSocket() {
        // The null check makes repeated calls harmless; after the first call socket stays null
        // until connectToHost creates a new one.
        if (socket != null) {
            IOUtils.closeQuietly(input, output, socket);
            input = null;
            output = null;
            socket = null;
        }
    }

    private void handleIoMode(InpasResponse response, String mode) throws IOException {
        if ("1".equals(mode)) {
            readData();
        } else if ("0".equals(mode)) {
            // Mode 0 writes the terminal's bytes to the host, and mode 1 reads the host's reply
            // back.
            writeData(response);
        } else {
            logger.error("Unknown mode: {}", mode);
        }
    }

    private void writeData(InpasResponse response) throws IOException {
        logger.info("Write data");
        try {
            ByteBlock block = response.getField(Inpas.FieldType.CRYPTOGRAM);
            output.write(block.getBytes());
            output.flush();
            logger.info("Success!");
            sendWriteResult(true);
        } catch (IOException ex) {
            logger.error("Fail");
            // Unlike the other relay steps, a write failure is rethrown after it is reported,
            // which ends execute.
            sendWriteResult(false);
            throw ex;
        }
        logger.info("\n");
    }

    private void readData() {
        logger.info("Read data");
        try {
            byte[] buffer = new byte[4096];
            byte[] data = new byte[0];
            // Drains only the bytes already available and does not wait for more, so the result
            // may be empty; an empty result is sent without a data field.
            while (input.available() > 0) {
                int read = input.read(buffer, 0, Math.min(buffer.length, input.available()));
                data = ByteUtil.concat(data, ByteUtil.copyRange(buffer, 0, read));
            }
            sendReadResult(true, data);
        } catch (IOException ex) {
            // A read failure is reported and swallowed, so the relay loop keeps running.
            sendReadResult(false, null);
        }
        logger.info("\n");
    }

    private void sendRequest(InpasRequest request) throws IOException {
        logger.debug("Request: code={}", request.getOperationCode().getCode());
        for (byte[] field : request.getFields()) {
            logger.debug("    {}", ByteUtil.toHex(field));
        }
        logger.debug("---");

        byte[] requestData = encodeRequest(request);
        sendFrame(requestData);
    }

    private void sendFrame(byte[] requestData) throws IOException {
        // Makes up to three sends. ACK (6) returns, NAK (21) resends the same frame, and any other
        // byte sends EOT (4) and gives up. An IOException during a send also uses up one attempt.
        for (int i = 0; i < 3; i++) {
            try {
                logger.debug(">> {}", ByteUtil.toHex(requestData));
                connection.write(requestData);
                connection.setTimeout(5000);
                byte[] response = connection.read(1);
                if (response[0] == 6) {
                    logger.debug("<< ACK");
                    return;
                } else if (response[0] == 21) {
                    logger.debug("<< NAK");
                } else {
                    // EOT
                    connection.write(new byte[] {4});
                    logger.error("Expected ACK or NAK, but received: {}", ByteUtil.toHex(response));
                    break;
                }
            } catch (IOException ex) {
                logger.error("Error on send request", ex);
            }
        }
        throw new IOException("Can't send request");
    }

    private InpasResponse receiveAnswer() throws IOException {
        long started = System.currentTimeMillis();
        // Wait answers are read and discarded, up to 50 frames; each frame read may block for 45
        // s, so 50 × 45 s = 2250 s can pass before this fails.
        for (int i = 0; i < 50; i++) {
            InpasResponse response = readFrame();
            if (!response.isWait()) {
                logResponse(response);
                return response;
            }
        }
        throw new IOException("Answer is not accepted for 50 iteration and " + (System.currentTimeMillis() - started) / 1000 + " seconds");
    }

    private InpasResponse readFrame() throws IOException {
        connection.setTimeout(45000);
        // parseResponse treats the returned bytes as the start byte followed by two length bytes.
        byte[] frame = connection.readFrame(new StartByteParser(startBytes, 3));
        if (frame[0] == 1) {
            throw new IOException("SOH answer is not supported");
        }
        return parseResponse(frame);
    }

    private InpasResponse parseResponse(byte[] frame) throws IOException {
        for (int i = 0; i < 3; i++) {
            // Every attempt reuses the length from the first header; after a NAK only a new body
            // of len + 2 bytes is read.
            int len = ByteUtil.LittleEndianUtil.readLittleEndianInt(frame, 1, 2);
            logger.debug("attempt={}, len={}", i, len);
            // body plus two CRC bytes
            byte[] body = connection.read(len + 2);
            byte[] data = ByteUtil.concat(frame, body);
            logger.debug("<< {}", ByteUtil.toHex(data));
            // The CRC check covers header and body together, matching encodeRequest, which
            // computes it over STX, length and fields.
            if (!Crc.verify(data)) {
                logger.error("Wrong crc for answer: {}", ByteUtil.toHex(data));
                logger.debug(">> NAK");
                connection.write(new byte[] {21});
            } else {
                logger.info("Success!");
                try {
                    // Waits one second before sending ACK; an interrupt ends the wait early and
                    // keeps the interrupt flag set.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                logger.debug(">> ACK");
                connection.write(new byte[] {6});
                // Strips the two CRC bytes: with len 10 the body has 12 bytes and parse gets the
                // first 10.
                return InpasResponse.parse(ByteUtil.copyRange(body, 0, body.length - 2));
            }
        }
        throw new IOException("Can't accept answer");
    }

    // STX, length, fields, CRC
    private byte[] encodeRequest(InpasRequest request) {
        byte[] fields = request.toBytes();
        byte[] data = ByteUtil.concat(new byte[] {2}, ByteUtil.LittleEndianUtil.toBigEndianBytes(fields.length, 2));
        fields = ByteUtil.concat(data, fields);
        // The CRC covers the STX and length bytes as well as the fields, and its bytes are
        // appended after them.
        byte[] crc = Crc.compute(fields);
        return ByteUtil.concat(fields, crc);
    }

    private void logResponse(InpasResponse response) {
        logger.debug("Response: ");
        for (Map.Entry<Byte, ByteBlock> entry : response.getFields().entrySet()) {
            // Ids with no known field type are logged as the raw id and -1.
            Inpas.FieldType field = Inpas.FieldType.valueOf(entry.getKey());
            ByteBlock block = entry.getValue();
            String value = new String(block.getBytes(), Inpas.CHARSET);
            // Values with characters outside this pattern, such as control bytes, are logged as
            // ???.
            if (!value.matches("(\\d|\\w|\\p{L}|\\p{Lu}|\\s|\\p{Print})+")) {
                value = "???";
            }
            logger.info(
                    "   {} ({}) -> {} ({})",
                    field != null ? field.toString() : entry.getKey(),
                    field != null ? field.getType() : -1,
                    value,
                    block
            );
        }
        logger.info("---");
    }

    // address format: host;port
    static InetSocketAddress parseAddress(String address) throws IOException {
        // Needs exactly one ';': "host;443" gives port 443, while a missing or extra separator or
        // a non-numeric port raises IOException.
        String[] parts = address.split(";");
        if (parts.length == 2) {
            try {
                return new InetSocketAddress(parts[0], Integer.parseInt(parts[1]));
            } catch (NumberFormatException ex) {
                throw new IOException(ex);
            }
        }
        throw new IOException("Wrong format: " + address);
    }

    private void sendConnectResult(boolean success) {
        sendResult("16", success, null);
    }

    private void sendWriteResult(boolean success) {
        sendResult("17", success, null);
    }

    private void sendReadResult(boolean success, byte[] data) {
        // Read results use the same code 17 as writes and add the bytes read.
        sendResult("17", success, data);
    }

    private void sendResult(String mode, boolean success, byte[] data) {
        try {
            logger.info("Send result {}, success={}", mode, success);
            InpasRequest request = new InpasRequest(Inpas.OperationCode.USER_CMD);
            request.addField(Inpas.FieldType.USER_CMD_MODE_2, mode);
            request.addField(Inpas.FieldType.USER_CMD_STATE, success ? "0" : "1");
            if (data != null && data.length > 0) {
                request.addField(Inpas.FieldType.CRYPTOGRAM, data);
            }
            sendRequest(request);
        } catch (IOException ex) {
            // Send failures are only logged, so the relay loop keeps reading answers.
            logger.error("Error on send result", ex);
        }
    }

}
