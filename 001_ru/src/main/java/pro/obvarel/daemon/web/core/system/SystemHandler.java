/*
 * Routes local system requests from the web GUI by exact URL match against paths built under one
 * context root. Parameter requests trigger an exit action through the reboot service. Body
 * requests store the GUI software version, report GUI events, or raise and clear the warning flag
 * on the Machine. send accepts GUI status on one URL, stores it and hands it to the Machine.
 */
package pro.obvarel.daemon.web.core.system;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.app.machine.Machine;
import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.ContextRoot;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonMapper;
import pro.obvarel.json.JsonMappers;
import pro.obvarel.json.JsonSyntaxException;
import pro.obvarel.model.point.status.GuiStatus;
import pro.obvarel.model.point.info.SoftwareVersion;
import pro.obvarel.storage.StorageVisitor;

import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.daemon.reboot.ActionCause;
import ru.torteza.daemon.reboot.ExitAction;
import ru.torteza.daemon.reboot.ExitCode;

/**
 * Handler for gui system control: application restart and stop, machine reboot and poweroff
 */
public class SystemHandler extends AbstractWebHandler {

    /**
     * Each URL below is the base path plus a suffix, so the version URL is the base path followed
     * by "/gui/version". Matching uses exact string equality, so a trailing slash does not match.
     */
    public static final ContextRoot basePath = new ContextRoot("/obvarel/local/system");
    public static final String versionUrl = basePath.getPath() + "/gui/version";
    public static final String eventUrl = basePath.getPath() + "/gui/event";
    public static final String statusUrl = basePath.getPath() + "/gui/status";
    public static final String attentionSetUrl = basePath.getPath() + "/gui/attention/set";
    public static final String attentionDropUrl = basePath.getPath() + "/gui/attention/drop";
    public static final String restartUrl = basePath.getPath() + "/application/restart";
    public static final String stopUrl = basePath.getPath() + "/application/stop";
    public static final String rebootUrl = basePath.getPath() + "/machine/reboot";
    public static final String powerOffUrl = basePath.getPath() + "/machine/poweroff";

    private static final Logger LOGGER = LoggerFactory.getLogger("pro.obvarel.daemon.web.core.system.SystemHandler");

    /**
     * Shared by handle and send; its syntax errors are the only failures those methods convert to
     * HandlerException.
     */
    private final JsonMapper json = JsonMappers.create(true);
    /**
     * Receives the warning flag from the attention URLs and the GUI status from send.
     */
    private final Machine attentionManager;
    private final StorageVisitor storage;

    public SystemHandler(WebServer webServer, Machine attentionManager, StorageVisitor storage) {
        super(webServer);
        this.attentionManager = attentionManager;
        this.storage = storage;
    }

    @Override
    public WebResponse<?> handleParams(RequestData request, Map<String, String> params) throws HandlerException {
        if (restartUrl.equals(request.getUrl())) {
            // Each of the four URLs sends one ExitCode with cause COMMAND_FROM_CONSOLE: restart
            // sends RESTART_SOFTWARE, stop sends SHUTDOWN_SOFTWARE, reboot sends REBOOT_DEVICE and
            // power off sends SHUTDOWN_DEVICE. Parameters are not read.
            Services.getReboot().stop(new ExitAction(ExitCode.RESTART_SOFTWARE, ActionCause.COMMAND_FROM_CONSOLE));
            return WebResponse.SUCCESS;
        }
        if (stopUrl.equals(request.getUrl())) {
            Services.getReboot().stop(new ExitAction(ExitCode.SHUTDOWN_SOFTWARE, ActionCause.COMMAND_FROM_CONSOLE));
            return WebResponse.SUCCESS;
        }
        if (rebootUrl.equals(request.getUrl())) {
            Services.getReboot().stop(new ExitAction(ExitCode.REBOOT_DEVICE, ActionCause.COMMAND_FROM_CONSOLE));
            return WebResponse.SUCCESS;
        }
        if (powerOffUrl.equals(request.getUrl())) {
            Services.getReboot().stop(new ExitAction(ExitCode.SHUTDOWN_DEVICE, ActionCause.COMMAND_FROM_CONSOLE));
            return WebResponse.SUCCESS;
        }
        // Unmatched URLs return WRONG_PATH here, whereas the print handlers return
        // HANDLER_MISSING.
        return WebResponse.WRONG_PATH;
    }

    @Override
    public WebResponse handle(RequestData request, String data) throws HandlerException {
        try {
            if (versionUrl.equals(request.getUrl())) {
                final SoftwareVersion version = json.fromJson(data, SoftwareVersion.class);
                LOGGER.info("Web gui software version: {}", version);
                // The parsed version is passed to storage through visit, and the handler keeps no
                // copy.
                storage.visit(version);
                return WebResponse.SUCCESS;
            }
            if (eventUrl.equals(request.getUrl())) {
                final SystemEvent event = json.fromJson(data, SystemEvent.class);
                LOGGER.info("Event: {}", event);
                // The flag picks the channel: true goes to reportOnce and false to
                // reportProblemOnce.
                if (event.getError()) {
                    ErrorTracker.reportOnce(event.getMessage());
                } else {
                    ErrorTracker.reportProblemOnce(event.getMessage());
                }
                return WebResponse.SUCCESS;
            }
            if (attentionSetUrl.equals(request.getUrl())) {
                // Set and drop differ only in the flag passed; the request body is ignored.
                attentionManager.setWarning(true);
                return WebResponse.SUCCESS;
            }
            if (attentionDropUrl.equals(request.getUrl())) {
                attentionManager.setWarning(false);
                return WebResponse.SUCCESS;
            }
            return WebResponse.WRONG_PATH;
        } catch (JsonSyntaxException e) {
            throw new HandlerException(e);
        }
    }

    @Override
    public void send(String url, Map<String, String> params, String data) throws HandlerException {
        try {
            // send serves one URL only, and any other URL is rejected with that URL in the
            // message.
            if (!statusUrl.equals(url)) {
                throw new HandlerException("Wrong WS url: " + url);
            }
            final GuiStatus status = json.fromJson(data, GuiStatus.class);
            LOGGER.info("Gui status: {}", status);
            // Storage is updated before the Machine sees the status, so if visit throws, the
            // Machine keeps its previous status.
            storage.visit(status);
            attentionManager.setGuiStatus(status);
        } catch (JsonSyntaxException e) {
            throw new HandlerException(e);
        }
    }

}
