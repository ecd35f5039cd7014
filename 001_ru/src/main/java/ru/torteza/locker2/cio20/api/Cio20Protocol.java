/*
 * Runs a line-based text protocol over a SerialPort. Each exchange clears both buffers, writes the
 * command with a carriage return and reads up to the next carriage return. The reply is accepted
 * only if it is OK, ERROR or matches the caller's regular expression. sendQuery adds "?" and wraps
 * the reply in a RequestResult, and sendCommand reports whether it got OK. Failed exchanges are
 * retried after 250 ms pauses; there are three tries by default and one after init.
 */
package ru.torteza.locker2.cio20.api;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hdw.base.SerialConnector;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.StopByteParser;
import ru.torteza.io.serial.Flush;
import ru.torteza.io.serial.SerialPort;

/**
 * CIO-20 protocol implementation.
 */
class Cio20Protocol extends SerialConnector {

    /**
     * Attempts per exchange; init sets it to 1, after which the first failure is thrown.
     */
    private int retries = 3;

    public Cio20Protocol(SerialPort port, Logger logger) {
        super(port, logger);
    }

    /**
     * Sends query and strips the "command=" prefix from the answer.
     */
    public RequestResult sendQuery(String command, String resultExpression) throws IOException {
        String res = exchange(command + "?", resultExpression);
        if ("ERROR".equals(res)) return new RequestResult(false, null);
        // For example, query "sn" answered "sn=123" gives data "123"; a reply with any other
        // prefix is kept whole.
        if (res.startsWith(command + "=")) return new RequestResult(true, res.substring(command.length() + 1));
        return new RequestResult(true, res);
    }

    public boolean sendCommand(String command) throws IOException {
        // ".*" accepts any reply, so this throws only on I/O problems and returns false for
        // anything but OK.
        return "OK".equals(exchange(command, ".*"));
    }

//
//======================================================================================================
//    Exchange

    /**
     * Exchange command and response to board.
     *
     * @param command string to board
     * @return string from board
     */
    public String exchange(String command, String resultExpression) throws IOException {
        logger.debug("Execute command '{}'", command);
        // The 1 s timeout is set once and covers every attempt.
        port.setTimeout(1000);
        IOException lastError = null;
        for (int attempt = 0; attempt < retries; ++attempt) {
            try {
                // Clearing both directions drops stale bytes, so the reply read next belongs to
                // this command.
                port.flush(Flush.RxTx);
                port.write((command + '\r').getBytes());
                byte[] bytes = port.read(new StopByteParser((byte) '\r'));

                // Bytes after the carriage return are drained and logged, never returned.
                if (port.available() > 0) {
                    byte[] garbage = port.tryRead(30);
                    if (garbage != null && garbage.length > 0) {
                        logger.error("Garbage data: {}/{}", new String(garbage), ByteUtil.toHex(garbage));
                    }
                }

                String res = new String(bytes).trim();
                logger.debug("Result: {}", res);
                // OK and ERROR skip the pattern, so callers such as sendQuery must check for ERROR
                // themselves.
                if ("ERROR".equals(res) || "OK".equals(res) || res.matches(resultExpression)) {
                    return res;
                }
                logger.error("Command '{}' finished with result='{}', it does not matches='{}'", command, res,
                        resultExpression);
                throw new IOException("Wrong result code=" + res);
            } catch (IOException ex) {
                logger.error(ex.getMessage());
                lastError = ex;
                // The final attempt rethrows its own error; earlier ones pause 250 ms, and an
                // interrupt during the pause only restores the flag before the next try.
                if (attempt == retries - 1) throw ex;
                logger.error("Sleep a little");
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        throw lastError;
    }

    @Override
    protected void init() {
        retries = 1;
    }
}
