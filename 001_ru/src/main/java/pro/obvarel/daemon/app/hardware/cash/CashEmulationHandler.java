/*
 * Web handler that simulates a bill acceptor. Each emulator URL maps to one call on the driver
 * control: inserting a note, jamming, recovering or stacking out. The handler answers SUCCESS as
 * soon as that call returns, and it never reads the request body.
 */
package pro.obvarel.daemon.app.hardware.cash;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;

import ru.torteza.hdw.dev.cpd.DriverControl;

/**
 * Имитация работы купюрника
 */
public class CashEmulationHandler extends AbstractWebHandler {

    private static final Logger logger = LoggerFactory.getLogger(CashEmulationHandler.class.getCanonicalName());

    private final DriverControl driverControl;

    public CashEmulationHandler(WebServer webServer, DriverControl cashInDriver) {
        super(webServer);
        // A null driver control is rejected at construction, so handle never has to check it.
        if (cashInDriver == null) throw new IllegalArgumentException("DriverControl is null");
        this.driverControl = cashInDriver;
    }

    @Override
    public WebResponse handle(RequestData requestData, String body) throws HandlerException {

        // Matching is exact on the full URL string, so any other path, even one with a trailing
        // slash, falls to the default and returns WRONG_PATH.
        switch (requestData.getUrl()) {
            // The digit in noteN maps to the zero-based index passed to insertNote, so note1 gives
            // 0 and note4 gives 3; all four use the NORMAL type.
            case "/obvarel/local/system/device/cash/emulator/note1":
                driverControl.insertNote(0, DriverControl.Type.NORMAL);
                return WebResponse.SUCCESS;
            case "/obvarel/local/system/device/cash/emulator/note2":
                driverControl.insertNote(1, DriverControl.Type.NORMAL);
                return WebResponse.SUCCESS;
            case "/obvarel/local/system/device/cash/emulator/note3":
                driverControl.insertNote(2, DriverControl.Type.NORMAL);
                return WebResponse.SUCCESS;
            case "/obvarel/local/system/device/cash/emulator/note4":
                driverControl.insertNote(3, DriverControl.Type.NORMAL);
                return WebResponse.SUCCESS;

            case "/obvarel/local/system/device/cash/emulator/jamm":
                driverControl.jam();
                return WebResponse.SUCCESS;
            case "/obvarel/local/system/device/cash/emulator/recover":
                driverControl.recover();
                return WebResponse.SUCCESS;

            case "/obvarel/local/system/device/cash/emulator/stackout":
                driverControl.stackOut();
                return WebResponse.SUCCESS;
            default:
                return WebResponse.WRONG_PATH;
        }
    }

}
