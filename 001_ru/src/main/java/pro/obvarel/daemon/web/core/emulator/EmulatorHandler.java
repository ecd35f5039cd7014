/*
 * Keeps a map from names to controls, filled by addEmulator, and on a GET path name/state/normal
 * or name/state/error calls stop or start on every control registered under that name. Both
 * methods are synchronized on the handler, so adding and switching never interleave. Unknown
 * names, wrong path shapes and any other state word all give WRONG_PATH.
 */
package pro.obvarel.daemon.web.core.emulator;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import ru.torteza.hdw.dev.Lifecycle;

/**
 * Web handler for the emulators that have no handler of their own (e.g. the RFID emulator). Each
 * emulator is added under a name and switched by /obvarel/local/emulator/{name}/state/normal
 * (stop) and /state/error (start), the same pairing as the printer and POS terminal handlers.
 */
public class EmulatorHandler extends AbstractWebHandler {
    private final static Logger log = LoggerFactory.getLogger(EmulatorHandler.class);

    private static final String basePath = "/obvarel/local/emulator/";

    /**
     * LinkedHashMap keeps names in the order they were added, which is the order toString shows.
     */
    private final Map<String, List<Lifecycle>> emulators = new LinkedHashMap<>();

    public EmulatorHandler(WebServer ws) {
        super(ws);
    }

    public synchronized void addEmulator(String name, Lifecycle control) {
        log.info("Add emulator: {} -> {}", name, control);
        // Adding under an existing name appends to its list instead of replacing, so all controls
        // of that name switch together.
        emulators.computeIfAbsent(name, key -> new LinkedList<>()).add(control);
    }

    @Override
    public synchronized WebResponse<?> handleParams(RequestData input, Map<String, String> params) throws HandlerException {
        String url = input.getUrl();
        if (!url.startsWith(basePath)) {
            return WebResponse.WRONG_PATH;
        }
        // For /obvarel/local/emulator/rfid/state/error the parts are rfid, state and error; split
        // drops a trailing empty string, so a final slash still gives three parts.
        String[] parts = url.substring(basePath.length()).split("/");
        List<Lifecycle> controls = emulators.get(parts[0]);
        // The name is looked up first; a path with just the name gives one part and fails the
        // length check.
        if (controls == null || parts.length != 3 || !"state".equals(parts[1])) {
            return WebResponse.WRONG_PATH;
        }
        switch (parts[2]) {
            case "normal":
                controls.forEach(Lifecycle::stop);
                return WebResponse.SUCCESS;
            case "error":
                controls.forEach(Lifecycle::start);
                return WebResponse.SUCCESS;
            default:
                return WebResponse.WRONG_PATH;
        }
    }

    @Override
    public String toString() {
        return "EmulatorHandler{"
                + "emulators=" + emulators.keySet()
                + "}";
    }
}
