/*
 * Sends commands to a device through an asynchronous task backend, reached either through a serial
 * port or through an address and port. Each exchange reopens the backend and builds a buffer from
 * two password bytes, the command byte and the data. It runs that buffer as a task tagged with a
 * request id, waits for the result and then shuts the backend down. connect opens the backend and
 * reads pending async data once. disconnect closes it. The request counter is the only state kept
 * between calls.
 */
package ru.torteza.hdw.proto.atol;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hdw.proto.atol3.AsyncTask;
import ru.torteza.hdw.proto.atol3.AsyncTaskResult;
import ru.torteza.hdw.proto.atol3.Atol3Protocol;
import ru.torteza.hdw.proto.atol3.KkmAtol3Protocol;
import ru.torteza.hdw.proto.atol3.SerialAtol3Protocol;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

public class AsyncChannel implements Connector {
    private final Atol3Protocol backend;
    private final Logger logger;

    /**
     * Last request id handed out; starts at 0, so the first id is 1.
     */
    private int counter;

    public AsyncChannel(SerialPort port, Logger logger) {
        this.backend = new SerialAtol3Protocol(port, logger);
        this.logger = logger;
    }

    public AsyncChannel(String address, int port, Logger logger) {
        this.backend = new KkmAtol3Protocol(address, port, logger);
        this.logger = logger;
    }

    @Override
    public void connect() throws IOException {
        // The backend stays open after connect; only the reopen and async read are wrapped so that
        // shutdown runs even if reading throws.
        backend.open();
        try {
            backend.reopen();
            backend.readAsyncData();
        } finally {
            backend.shutdown();
        }
    }

    @Override
    public byte[] exchange(int cmd, byte[] password, byte[] data, Integer timeout) throws IOException {
        // A null password or one of any length other than 2 is rejected before the backend is
        // touched.
        if (!(password != null && password.length == 2)) {
            throw new IllegalArgumentException("Password should consist of 2 characters");
        }
        try {
            backend.reopen();
            // The buffer is 3 bytes plus the data length: 4 data bytes give 7, and null data gives
            // 3.
            byte[] buf = new byte[3 + (data != null ? data.length : 0)];
            buf[0] = password[0];
            buf[1] = password[1];
            buf[2] = ByteUtil.truncateToByte(cmd);
            if (data != null && data.length > 0) {
                System.arraycopy(data, 0, buf, 3, data.length);
            }
            // A null timeout falls back to 2000.
            AsyncTaskResult result = backend.execAndWait(new AsyncTask(nextRequestId(),
                    buf,
                    true,
                    true,
                    false,
                    (timeout != null ? timeout : 2000)));
            if (logger.isDebugEnabled()) {
                logger.debug("{}", result);
            }
            // Any error code other than SUCCESS is turned into an IOException carrying the
            // result's text.
            if (AsyncTaskResult.ErrorCode.SUCCESS.equals(result.getErrorCode())) {
                return result.getData();
            } else {
                throw new IOException("Wrong async result: " + result);
            }
        } catch (IOException e) {
            // The stack trace is printed and the same exception rethrown; the finally block still
            // shuts the backend down.
            e.printStackTrace();
            throw e;
        } finally {
            backend.shutdown();
        }
    }

    @Override
    public void disconnect() {
        backend.close();
    }

    private int nextRequestId() {
        // Ids cycle 1..199 and then 0: at 199, ++counter gives 200 and 200 % 200 stores 0.
        counter = ++counter % 200;
        return counter;
    }
}
