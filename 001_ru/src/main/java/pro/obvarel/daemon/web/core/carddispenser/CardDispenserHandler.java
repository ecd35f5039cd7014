/*
 * Lets web clients read the card dispenser's status and ask it to dispense a card. A params
 * request on the status URL returns the machine's current status. A body request on the dispense
 * URL is parsed as JSON into a DispenseRequest and turned into a DispenserJob for the machine.
 * Each event that job raises goes through a RequestJobListener, which pushes it with the caller's
 * request id to the dispense WebSocket path. Any other URL gets HANDLER_MISSING.
 */
package pro.obvarel.daemon.web.core.carddispenser;

import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.WebSocketMessage;
import pro.obvarel.daemon.webserver.WebSocketPath;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;

import ru.torteza.hdw.dev.cvd.machine.DispenserJob;
import ru.torteza.hdw.dev.cvd.machine.DispenserMachine;
import ru.torteza.hdw.dev.cvd.machine.DispenserMachineStatus;

public class CardDispenserHandler extends AbstractWebHandler {
    private static final Logger log = LoggerFactory.getLogger("pro.obvarel.daemon.web.core.carddisp.CardDispenserHandler");

    /**
     * The constructor rejects null, so every request can call the machine without a check.
     */
    private final DispenserMachine machine;

    public CardDispenserHandler(WebServer webServer, DispenserMachine machine) {
        super(webServer);
        if (machine == null) {
            throw new IllegalArgumentException("DispenserMachine is null");
        }
        this.machine = machine;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public WebResponse<?> handleParams(RequestData requestData, Map<String, String> params) throws HandlerException {
        log.info("{}", "------------------------------------------------------------------------------------");
        if ("/obvarel/local/card-dispenser/status".equals(requestData.getUrl())) {
            DispenserMachineStatus status = machine.getStatus();
            log.info("Process status: {}\n", status);
            return new WebResponse<>(status);
        } else {
            return WebResponse.HANDLER_MISSING;
        }
    }

    @Override
    public WebResponse handle(RequestData requestData, String requestBody) throws HandlerException {
        try {
            log.info("{}", "------------------------------------------------------------------------------------");
            String url = requestData.getUrl();
            if ("/obvarel/local/card-dispenser/dispense".equals(url)) {
                log.info("Try dispense");
                // Parsing uses the inherited gson, and any failure in this block, including
                // malformed JSON, is wrapped by the catch below into a HandlerException.
                DispenseRequest request = gson.fromJson(requestBody, DispenseRequest.class);
                log.info("Request: {}", request);
                // SUCCESS is returned once processJob returns. The dispensing outcome reaches
                // clients only as events through RequestJobListener.
                machine.processJob(
                        new DispenserJob(
                                request.getCardType(),
                                null,
                                new RequestJobListener(request.getRequestId())
                        )
                );
                return WebResponse.SUCCESS;
            } else {
                return WebResponse.HANDLER_MISSING;
            }
        } catch (Throwable t) {
            // Catching Throwable means runtime exceptions and errors from parsing or the machine
            // all reach the web server as a HandlerException.
            throw new HandlerException(t);
        }
    }

    /**
     * Binds the job's events to one request id, so a client can tell which dispense call each
     * WebSocket event belongs to.
     */
    private class RequestJobListener implements DispenserJob.DispenserJobListener {
        private final UUID requestId;

        public RequestJobListener(UUID requestId) {
            this.requestId = requestId;
        }

        @Override
        public void onEvent(DispenserJob.DispenserEvent event) {
            log.info("Dispenser event: {}", event);
            // Events go to the same path string as the HTTP dispense URL, wrapped in a
            // DispenserEventMessage.
            webServer.enqueue(new WebSocketMessage(
                    new WebSocketPath("/obvarel/local/card-dispenser/dispense"),
                    new DispenserEventMessage(requestId, event)
            ));
        }
    }
}
