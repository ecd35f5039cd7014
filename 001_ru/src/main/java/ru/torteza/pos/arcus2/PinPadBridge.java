/*
 * Answers each pin pad request that arrives through the listener callbacks by replying on the
 * terminal session, and records receipts, response codes and tags in the shared transaction
 * result. It also relays TCP traffic for the pin pad. The pin pad opens numbered socket devices,
 * and each later connect, ioctl, write, read, disconnect or close request finds its TcpConnection
 * by id in the sockets map. An unknown id or an I/O failure is answered with sendEnd instead of an
 * acknowledgement. running starts true and is cleared on end of transaction or on error, after all
 * sockets are closed, so isRunning tells the caller when the exchange is over.
 */
package ru.torteza.pos.arcus2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.io.ByteUtil;

class PinPadBridge extends NoOpArcus2Listener {
    private final Logger log = LoggerFactory.getLogger(PinPadBridge.class);

    private final Arcus2Terminal session;
    private final Arcus2Result transaction;
    private final Map<String, String> extras;

    /**
     * Keyed by the id that was handed back to the pin pad. Entries leave only through
     * onDeviceClose or closeSockets.
     */
    private final Map<Integer, TcpConnection> sockets;
    /**
     * Starts at 0 and grows by one on each SOCKET open, so ids are never reused within one bridge.
     */
    private int nextDeviceId;

    /**
     * Volatile, so the false written by onEndTransaction or onError is visible to any other thread
     * that calls isRunning.
     */
    private volatile boolean running;

    PinPadBridge(Arcus2Terminal session, Arcus2Result transaction, Map<String, String> extras) {
        this.session = session;
        this.transaction = transaction;
        this.extras = extras;
        this.sockets = new HashMap<>();
        this.running = true;
    }

    boolean isRunning() {
        return running;
    }

    @Override
    public void onTrace(String args) throws IOException {
        session.sendOk();
    }

    @Override
    public void onStartPrint(String args) throws IOException {
        session.sendOk();
    }

    @Override
    public void onPrint(String receipt) throws IOException {
        session.sendOk();
        // Each PRINT chunk is added to the receipt in the result after the pin pad has been
        // acknowledged.
        transaction.appendReceipt(receipt);
    }

    @Override
    public void onEndPrint(String args) throws IOException {
        session.sendOk();
    }

    @Override
    public void onDeviceOpen(String type) throws IOException {
        log.info("onDeviceOpen: {}", type);
        if ("SOCKET".equals(type)) {
            // The same id serves as the map key and as the response code sent back. Opens hand out
            // 0, 1, 2 and so on, so after device 0 is closed the next open still gets a fresh id.
            sockets.put(nextDeviceId, new TcpConnection(nextDeviceId));
            session.sendResponseCode(nextDeviceId++);
        } else {
            // SOCKET is the only supported device type. Any other type is answered with End and
            // nothing is stored.
            log.error("Unknown device id: {}", type);
            session.sendEnd();
        }
    }

    @Override
    public void onDeviceClose(int deviceId) throws IOException {
        log.info("onDeviceOpen: {}", deviceId);
        if (sockets.containsKey(deviceId)) {
            try {
                // The entry is removed before close is called, so it is gone even if close throws.
                // A close failure is only logged, and OK is still sent.
                sockets.remove(deviceId).close();
            } catch (IOException e) {
                log.error("Error when close device", e);
            }
            session.sendOk();
        } else {
            log.error("Unknown device id {}", deviceId);
            session.sendEnd();
        }
    }

    @Override
    public void onIoctl(IoctlRequest req) throws IOException {
        if (sockets.containsKey(req.getDeviceId())) {
            try {
                // The requested timeout is multiplied by ten before it becomes the socket read
                // timeout; for example, 300 becomes 3000 ms. A failure here is only logged, and
                // the pin pad still gets OK.
                log.info("Set SO timeout to {} ms", req.getTimeout() * 10L);
                sockets.get(req.getDeviceId()).setTimeout(req.getTimeout() * 10L);
            } catch (IOException e) {
                log.error("Error when set timeout", e);
            }
            session.sendOk();
        } else {
            log.error("Unknown device id {}", req.getDeviceId());
            session.sendEnd();
        }
    }

    @Override
    public void onConnect(ConnectRequest req) throws IOException {
        log.info("onConnect: {}", req);
        if (sockets.containsKey(req.getDeviceId())) {
            try {
                // The connection uses the host's address string. On failure End is sent, but the
                // device stays registered, so it can still be closed or connected again.
                sockets.get(req.getDeviceId()).connect(req.getHost().getHostAddress(), req.getPort());
                log.info("Connected to {}:{}", req.getHost().getHostAddress(), req.getPort());
                session.sendOk();
            } catch (IOException e) {
                log.error("Error when connect to host", e);
                session.sendEnd();
            }
        } else {
            log.error("Unknown device id {}", req.getDeviceId());
            session.sendEnd();
        }
    }

    @Override
    public void onDisconnect(int deviceId) throws IOException {
        log.info("onDisconnect: {}", deviceId);
        if (sockets.containsKey(deviceId)) {
            try {
                // Disconnect closes the socket but keeps the map entry; only onDeviceClose removes
                // it.
                sockets.get(deviceId).disconnect();
                session.sendOk();
            } catch (IOException e) {
                log.error("Error when disconnect from host", e);
                session.sendEnd();
            }
        } else {
            log.error("Unknown device id {}", deviceId);
            session.sendEnd();
        }
    }

    @Override
    public void onWrite(WriteResp req) throws IOException {
        log.info("onWrite: {}", req);
        if (sockets.containsKey(req.getDeviceId())) {
            try {
                sockets.get(req.getDeviceId()).send(req.getData());
                session.sendOk();
            } catch (IOException e) {
                log.error("Error when write to host", e);
                session.sendEnd();
            }
        } else {
            log.error("Unknown device id {}", req.getDeviceId());
            session.sendEnd();
        }
    }

    @Override
    public void onRead(ReadRequest req) throws IOException {
        log.info("onRead: {}", req);
        if (sockets.containsKey(req.getDeviceId())) {
            try {
                // The buffer is sized to the requested length. The reply carries the device id as
                // its code and only the bytes actually read; for example, a 1024-byte request with
                // 200 bytes ready sends those 200. A read timeout yields 0 bytes.
                byte[] buffer = new byte[req.getLength()];
                int bytesRead = sockets.get(req.getDeviceId()).receive(buffer);
                log.info("Read from host {}", ByteUtil.toHexGrouped(buffer, 0, bytesRead));
                session.sendCodeWithData(req.getDeviceId(), ByteUtil.copyRange(buffer, 0, bytesRead));
            } catch (IOException e) {
                log.error("Error when read from host", e);
                session.sendEnd();
            }
        } else {
            log.error("Unknown device id {}", req.getDeviceId());
            session.sendEnd();
        }
    }

    @Override
    public void onDataEntry(DataEntryRequest req) throws IOException {
        // Data entry is answered with the request's text, encoded in the protocol charset and
        // flagged true.
        session.sendFlagWithData(true, req.getText().getBytes(Arcus2.CHARSET));
    }

    @Override
    public void onYesNo(String text) throws IOException {
        // Every yes/no question is answered with false.
        session.sendFlag(false);
    }

    @Override
    public void onWarning(String status) throws IOException {
        session.sendOk();
    }

    @Override
    public void onStatus(String status) throws IOException {
        log.info("onStatus: {}", status);
        session.sendOk();
    }

    @Override
    public void onPing() throws IOException {
        log.info("onPing");
        session.sendOk();
    }

    @Override
    public void onBeginTransaction() throws IOException {
        session.sendOk();
    }

    @Override
    public void onEndTransaction() throws IOException {
        session.sendOk();
        // The reply goes out first, then every socket is closed and the bridge stops.
        closeSockets();
        this.running = false;
    }

    @Override
    public void onStoreResponseCode(int code) throws IOException {
        session.sendOk();
        transaction.addResult(code);
    }

    @Override
    public void onGetTags() throws IOException {
        // With null or empty extras the reply is End rather than an empty tag set.
        if (extras != null && !extras.isEmpty()) {
            session.sendTags(extras);
        } else {
            session.sendEnd();
        }
    }

    @Override
    public void onSetTags(Map<Tag, byte[]> tags) throws IOException {
        session.sendOk();
        transaction.putTags(tags);
    }

    @Override
    public void onInfo(String info) throws IOException {
        log.info("onInfo: {}", info);
        session.sendOk();
    }

    @Override
    public void onError(Arcus2.PinPadCmd cmd, Exception e) throws IOException {
        // Ends the exchange like onEndTransaction, but replies End instead of OK.
        session.sendEnd();
        closeSockets();
        this.running = false;
    }

    private void closeSockets() {
        // A failure to close one socket is logged and the loop moves on. The map is then cleared,
        // so requests for the old ids get End.
        for (TcpConnection socket : sockets.values()) {
            try {
                socket.close();
            } catch (IOException e) {
                log.error("Error when close device", e);
            }
        }
        sockets.clear();
    }

    @Override
    public void onUnsupported(Arcus2.PinPadCmd cmd) throws IOException {
        // Unlike onError, this leaves the sockets open and the bridge running.
        session.sendEnd();
    }
}
