/*
 * Base RequestHandler that holds a JSON mapper and the owning WebServer, and defines the shared
 * error responses that handlers return. Its request entry points all answer
 * WebResponse.HANDLER_MISSING and send does nothing, so a subclass overrides only the entry points
 * it serves, and any method it leaves alone reports a missing handler instead of failing.
 */
package pro.obvarel.daemon.web;

import java.util.Map;
import java.util.UUID;

import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHasWrongTypeException;
import pro.obvarel.daemon.web.app.SessionLockedException;
import pro.obvarel.daemon.web.app.SessionNotExistException;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.RequestHandler;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonMapper;
import pro.obvarel.json.JsonMappers;

public abstract class AbstractWebHandler implements RequestHandler {

    /**
     * Each constant pairs its own numeric code, given first, with 400 as the second argument. The
     * 100 to 107 block covers references, device, session, client type, lock controller, challenge
     * and common errors, and the 120 block covers code lookup and payment.
     */
    public static final WebResponse<Void> ERROR_REFERENCES_NOT_LOADED = new WebResponse<>(100, 400, "Справочники почтомата не загружены. Операция не может быть выполнена", null);
    public static final WebResponse<Void> ERROR_DEVICE_BUSY = new WebResponse<>(101, 400, "Устройство занято. Дождитесь окончания работы с текущим пользователем", null);
    public static final WebResponse<Void> ERROR_SESSION_CREATE = new WebResponse<>(102, 400, "Ошибка при создании сессии", null);
    public static final WebResponse<Void> ERROR_SESSION_NOT_FOUND = new WebResponse<>(103, 400, "Сессия с указанным ID не найдена", null);
    public static final WebResponse<Void> ERROR_WRONG_CLIENT_TYPE = new WebResponse<>(104, 400, "Неверный тип клиента, вызов данного метода запрещен", null);
    public static final WebResponse<Void> ERROR_LOCK_CONTROLLER = new WebResponse<>(105, 400, "Ошибка контроллера замков", null);
    public static final WebResponse<Void> ERROR_WRONG_CHALLENGE = new WebResponse<>(106, 400, "Неверный challenge", null);
    public static final WebResponse<Void> ERROR_COMMON = new WebResponse<>(107, 400, "Common error", null);

    public static final WebResponse<Void> ERROR_CODE_NOT_FOUND = new WebResponse<>(120, 400, "Операция с указанным кодом не найдена", null);
    public static final WebResponse<Void> ERROR_PAYMENT_REQUIRED = new WebResponse<>(121, 400, "Требуется оплата", null);
    public static final WebResponse<Void> ERROR_PAYMENT_INIT = new WebResponse<>(122, 400, "Не удалось инициировать оплату. Pos-терминал отсутствует или неисправен", null);

    protected final JsonMapper gson;
    protected final WebServer webServer;

    @SuppressWarnings("WeakerAccess")
    public AbstractWebHandler(WebServer webServer) {
        this.gson = JsonMappers.create(false);

        // A null WebServer fails construction with IllegalArgumentException, so every subclass can
        // use webServer without checking it.
        if (webServer == null) {
            throw new IllegalArgumentException("WebServer is null");
        }

        this.webServer = webServer;
    }

    /**
     * The default lookup returns null for any id; AbstractAppHandler overrides it with a holder
     * lookup and makes that override final.
     */
    @Override
    public Session findSession(UUID sessionId) throws SessionNotExistException, SessionHasWrongTypeException, SessionLockedException {
        return null;
    }

    @Override
    public String getName() {
        return "5e7e7cb6-18c3-4639-b9bf-e9d4d530bf95";
    }

    /**
     * Each request entry point defaults to HANDLER_MISSING, so a handler that only serves POST
     * bodies can override handlePost alone.
     */
    @Override
    public WebResponse<?> handle(RequestData req, String body) throws HandlerException {
        return WebResponse.HANDLER_MISSING;
    }

    @Override
    public WebResponse<?> handlePost(RequestData req, String body) throws HandlerException {
        return WebResponse.HANDLER_MISSING;
    }

    @Override
    public WebResponse<?> handleParams(RequestData req, Map<String, String> body) throws HandlerException {
        return WebResponse.HANDLER_MISSING;
    }

    @Override
    public void send(String type, Map<String, String> headers, String msg) throws HandlerException {
        // nop
    }
}
