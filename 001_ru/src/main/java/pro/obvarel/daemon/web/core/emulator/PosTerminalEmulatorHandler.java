/*
 * Switches a POS terminal emulator between a normal and an error state through two web paths, by
 * driving the injected Lifecycle. The path ending in state/normal calls stop(), and the path
 * ending in state/error calls start(). The emulated fault is therefore active while the lifecycle
 * runs. Query parameters are not read, and any other URL answers WRONG_PATH.
 */
package pro.obvarel.daemon.web.core.emulator;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import ru.torteza.hdw.dev.Lifecycle;

public class PosTerminalEmulatorHandler extends AbstractWebHandler {
    private final static Logger log = LoggerFactory.getLogger(PosTerminalEmulatorHandler.class);

    private final Lifecycle control;

    public PosTerminalEmulatorHandler(WebServer ws, Lifecycle control) {
        super(ws);
        this.control = control;
    }

    @Override
    public WebResponse handleParams(RequestData input, Map<String, String> params) throws HandlerException {
        // The URL is compared as a whole string, so a trailing slash or an extra segment falls
        // through to WRONG_PATH.
        switch (input.getUrl()) {
            case "/obvarel/local/emulator/posterminal/state/normal":
                control.stop();
                return WebResponse.SUCCESS;
            case "/obvarel/local/emulator/posterminal/state/error":
                control.start();
                return WebResponse.SUCCESS;
            default:
                return WebResponse.WRONG_PATH;
        }
    }

    @Override
    public String toString() {
        return "PosTerminalEmulatorHandler{"
                +"control=" + control
                + "}";
    }
}
