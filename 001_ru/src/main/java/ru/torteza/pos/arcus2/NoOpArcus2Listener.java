/*
 * Adapter that implements the pad listener callbacks with empty bodies. A subclass overrides only
 * the messages it handles and inherits silent no-ops for the rest. Because the class is abstract,
 * it can only be used through a subclass.
 */
package ru.torteza.pos.arcus2;

import java.io.IOException;
import java.util.Map;

abstract class NoOpArcus2Listener implements PinPadListener {

    /**
     * onIdle declares no IOException, unlike the other callbacks here.
     */
    @Override
    public void onIdle() { }

    @Override
    public void onTrace(String text) throws IOException {

    }

    @Override
    public void onPrint(String text) throws IOException {

    }

    @Override
    public void onDeviceOpen(String text) throws IOException {

    }

    @Override
    public void onDeviceClose(int code) throws IOException {

    }

    @Override
    public void onIoctl(IoctlRequest cmd) throws IOException {

    }

    @Override
    public void onConnect(ConnectRequest req) throws IOException {

    }

    @Override
    public void onDisconnect(int code) throws IOException {

    }

    @Override
    public void onWrite(WriteResp transferCode) throws IOException {

    }

    @Override
    public  void onRead(ReadRequest readCode) throws IOException {

    }

    @Override
    public void onDataEntry(DataEntryRequest request) throws IOException {

    }

    @Override
    public void onYesNo(String text) throws IOException {

    }

    @Override
    public void onWarning(String text) throws IOException {

    }

    @Override
    public void onStatus(String text) throws IOException {

    }

    @Override
    public void onPing() throws IOException {

    }

    @Override
    public void onBeginTransaction() throws IOException {

    }

    @Override
    public void onEndTransaction() throws IOException {

    }

    @Override
    public void onStoreResponseCode(int responseCode) throws IOException {

    }

    @Override
    public void onGetTags() throws IOException {

    }

    /**
     * By default the received tag map is neither stored nor forwarded.
     */
    @Override
    public void onSetTags(Map<Tag, byte[]> tags) throws IOException {

    }

    @Override
    public void onInfo(String text) throws IOException {

    }

    /**
     * Errors are dropped by default, so a subclass that must report failures has to override this
     * method.
     */
    @Override
    public void onError(Arcus2.PinPadCmd cmd, Exception ex) throws IOException {

    }

    /**
     * Unsupported commands are likewise ignored unless this method is overridden.
     */
    @Override
    public void onUnsupported(Arcus2.PinPadCmd command) throws IOException {

    }
}
