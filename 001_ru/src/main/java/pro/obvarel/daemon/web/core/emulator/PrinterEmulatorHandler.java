/*
 * Switches a printer emulator between a normal and an error state through two web paths, following
 * the same pattern as the POS terminal handler. The normal path stops the injected Lifecycle and
 * the error path starts it, so the fault is present while the lifecycle runs. Parameters are
 * ignored, and unmatched URLs answer WRONG_PATH.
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

public class PrinterEmulatorHandler extends AbstractWebHandler {
    private final static Logger log = LoggerFactory.getLogger(PrinterEmulatorHandler.class);

    private final Lifecycle control;

    public PrinterEmulatorHandler(WebServer wss, Lifecycle control) {
        super(wss);
        this.control = control;
    }

    @Override
    public WebResponse handleParams(RequestData input, Map<String, String> params) throws HandlerException {
        switch (input.getUrl()) {
            case "/obvarel/local/emulator/printer/state/normal":
                control.stop();
                return WebResponse.SUCCESS;
            case "/obvarel/local/emulator/printer/state/error":
                control.start();
                return WebResponse.SUCCESS;
            default:
                return WebResponse.WRONG_PATH;
        }
    }

    @Override
    public String toString() {
        // The text embeds the lifecycle's own toString(), so log lines show which controlled
        // instance this handler drives.
        return "PrinterEmulatorHandler{"
                +"control=" + control
                +"}";
    }
}
