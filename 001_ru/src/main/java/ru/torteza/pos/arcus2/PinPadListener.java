/*
 * Callback contract for commands that come from the pin pad. ResponseDispatcher calls one method
 * per received response, and PinPadBridge implements the contract to reply over the terminal
 * session. onIdle reports that no response was waiting and, unlike the other methods, cannot throw
 * IOException. onError and onUnsupported receive the command that failed or was not handled.
 */
package ru.torteza.pos.arcus2;

import java.io.IOException;
import java.util.Map;

interface PinPadListener {

    void onIdle();

    void onTrace(String args) throws IOException;

    void onStartPrint(String args) throws IOException;

    void onPrint(String receipt) throws IOException;

    void onEndPrint(String args) throws IOException;

    void onDeviceOpen(String type) throws IOException;

    void onDeviceClose(int deviceId) throws IOException;

    void onIoctl(IoctlRequest request) throws IOException;

    void onConnect(ConnectRequest request) throws IOException;

    void onDisconnect(int deviceId) throws IOException;

    void onWrite(WriteResp request) throws IOException;

    void onRead(ReadRequest request) throws IOException;

    void onDataEntry(DataEntryRequest request) throws IOException;

    void onYesNo(String yesNo) throws IOException;

    void onWarning(String warning) throws IOException;

    void onStatus(String status) throws IOException;

    void onPing() throws IOException;

    void onBeginTransaction() throws IOException;

    void onEndTransaction() throws IOException;

    void onStoreResponseCode(int code) throws IOException;

    void onGetTags() throws IOException;

    void onSetTags(Map<Tag, byte[]> tags) throws IOException;

    void onInfo(String args) throws IOException;

    /**
     * Receives the exception raised while decoding or handling the command. The dispatcher does
     * not catch exceptions thrown from here.
     */
    void onError(Arcus2.PinPadCmd command, Exception err) throws IOException ;

    void onUnsupported(Arcus2.PinPadCmd command) throws IOException;
}
