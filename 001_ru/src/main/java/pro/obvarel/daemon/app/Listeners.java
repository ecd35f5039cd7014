/*
 * Holds small adapters that route events to three places. Point-of-sale and identifier events
 * prolong the user session. Controller states, error reports and cancelled SBP operations become
 * storage visits. Process and template events are written to the error tracker. Web socket
 * connection changes update both storage and the machine's GUI status. The only mutable state
 * among them is the disconnect timestamp kept by WebSocketStateHandler.
 */
package pro.obvarel.daemon.app;

import pro.obvarel.daemon.app.machine.Machine;
import pro.obvarel.daemon.module.payment.sbp.SbpCancelListener;
import pro.obvarel.daemon.template.VelocityListener;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.webserver.ConnectionObserver;
import pro.obvarel.model.point.info.PointEvent;
import pro.obvarel.model.point.status.GuiStatus;
import pro.obvarel.model2.sale.payment.sbp.SbpOperationDto;
import pro.obvarel.platform.ProcessExecutor;
import pro.obvarel.storage.StorageVisitor;

import ru.ralriro.model.hardware.CardPaymentResult;
import ru.ralriro.model.locker.controller.ControllerLinesState;
import ru.ralriro.model.locker.controller.ControllerState;
import ru.torteza.daemon.diagnostics.ErrorListener;
import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.hdw.dev.idr.Identifier;
import ru.torteza.hdw.dev.idr.IdentifierListener;
import ru.torteza.locker2.ControllerStateListener;
import ru.torteza.locker2.LinesStateListener;
import ru.torteza.pos.PosEventListener;
import ru.torteza.pos.PosResultListener;

/**
 * Listener adapters that link device, diagnostic, process, template and web socket events to
 * session prolonging, storage and the error tracker.
 */
final class Listeners {

    /**
     * Every POS status code, message, payment result or error prolongs the current session. The
     * argument values themselves are ignored.
     */
    static class PosResultHandler implements PosResultListener, PosEventListener {

        private SessionHolder view;

        public PosResultHandler(SessionHolder view) {
            this.view = view;
        }

        @Override
        public void onStatusCode(int i) {
            view.prolongSession();
        }

        @Override
        public void onMessage(String s) {
            view.prolongSession();
        }

        @Override
        public void onPaymentResult(CardPaymentResult cardPaymentResult) {
            view.prolongSession();
        }

        @Override
        public void onError(ErrorCause errorCause) {
            view.prolongSession();
        }
    }

    /**
     * A successful identification prolongs the session. Identification errors are ignored.
     */
    static class IdentifierHandler implements IdentifierListener {

        private SessionHolder view;

        public IdentifierHandler(SessionHolder view) {
            this.view = view;
        }

        @Override
        public void onIdentified(Identifier identifier) {
            view.prolongSession();
        }

        @Override
        public void onError() {
        }
    }

    /**
     * Hands each controller state to the storage visitor unchanged; the constructor does not check
     * for null storage.
     */
    static class ControllerStateLogger implements ControllerStateListener {

        private final StorageVisitor storage;

        public ControllerStateLogger(StorageVisitor storage) {
            this.storage = storage;
        }

        @Override
        public void onControllerState(ControllerState controllerState) {
            storage.visit(controllerState);
        }
    }

    /**
     * Hands each controller line state to the storage visitor unchanged.
     */
    static class ControllerLinesLogger implements LinesStateListener {

        private StorageVisitor storage;

        public ControllerLinesLogger(StorageVisitor storage) {
            this.storage = storage;
        }

        @Override
        public void onLinesState(ControllerLinesState controllerLinesState) {
            this.storage.visit(controllerLinesState);
        }
    }

    /**
     * Turns error-tracker callbacks into PointEvent records. Exceptions and errors use code 3,
     * problems use code 2, and each text passes through truncateMessage first.
     */
    static class StorageErrorSink implements ErrorListener {
        private final StorageVisitor storage;

        public StorageErrorSink(StorageVisitor storage) {
            this.storage = storage;
        }

        @Override
        public void onException(Throwable e) {
            // Only the exception message is kept; a Throwable without a message is stored as n/a,
            // with no type or stack trace.
            storage.visit(new PointEvent(3, truncateMessage(e.getMessage())));
        }

        @Override
        public void onError(String message) {
            storage.visit(new PointEvent(3, truncateMessage(message)));
        }

        @Override
        public void onProblem(String message) {
            storage.visit(new PointEvent(2, truncateMessage(message)));
        }

        /**
         * Null becomes n/a, and text shorter than 2048 chars is returned as is. Anything longer
         * keeps its first 2045 chars plus two dots, 2047 in total. Example: a 5000-char message is
         * stored as 2047 chars ending in "..".
         */
        private static String truncateMessage(String text) {
            if (text == null) {
                return "n/a";
            }
            if (text.length() < 2048) {
                return text;
            }
            return text.substring(0, 2045) + "..";
        }
    }

    /**
     * Hardware-layer counterpart of StorageErrorSink with the same codes, 3 for errors and 2 for
     * problems, and the same truncation rules; it has no exception callback.
     */
    static class HardwareLogSink implements ru.torteza.hardware.diagnostics.ErrorListener {

        private final StorageVisitor storage;

        public HardwareLogSink(StorageVisitor storage) {
            this.storage = storage;
        }

        @Override
        public void onError(String message) {
            storage.visit(new PointEvent(3, truncateMessage(message)));
        }

        @Override
        public void onProblem(String message) {
            storage.visit(new PointEvent(2, truncateMessage(message)));
        }

        private static String truncateMessage(String message) {
            if (message == null) {
                return "n/a";
            }
            if (message.length() < 2048) {
                return message;
            }
            return message.substring(0, 2045) + "..";
        }
    }

    /**
     * Forwards process executor events to the error tracker: thrown errors are logged as
     * exceptions and plain messages go through reportOnce.
     */
    static class PlatformLogger implements ProcessExecutor.ProcessListener {

        @Override
        public void onError(Throwable e) {
            ErrorTracker.logException(e);
        }

        @Override
        public void onMessage(String message) {
            ErrorTracker.reportOnce(message);
        }

        @Override
        public void onSlowExecution(String command, long duration) {
            // Only durations above 4500, in whatever unit ProcessExecutor passes, are reported;
            // exactly 4500 is not.
            if (duration > 4500) {
                ErrorTracker.reportOnce("The process '" + command + "' execution is too long, duration=" + duration);
            }
        }
    }

    static class TemplateLogger implements VelocityListener {


        @Override
        public void onProcessed(String template, String result) {
            // Every processed template is logged as a problem, with the result first and the
            // template after an arrow.
            ErrorTracker.logProblem(result + " -> " + template);
        }

        @Override
        public void onError(String template, Exception e) {
            // Only the exception message is included, not its stack trace.
            ErrorTracker.logError("Error on template '" + template + "', message=" + e.getMessage());
        }
    }

    /**
     * Tracks web socket connectivity for the GUI. Status 10 is recorded while disconnected and 11
     * once connected. A reconnect that follows a disconnect by less than 1500 ms is logged as an
     * error. connectedSince holds the time of the last disconnect and is null while connected.
     */
    static class WebSocketStateHandler implements ConnectionObserver {

        private final Machine machine;
        private final StorageVisitor storage;
        private Long connectedSince;

        public WebSocketStateHandler(Machine machine, StorageVisitor storage) {
            if (machine == null) {
                throw new IllegalArgumentException("Machine is null");
            }
            if (storage == null) {
                throw new IllegalArgumentException("Storage is null");
            }
            this.machine = machine;
            this.storage = storage;
            // Устанавливаем не подключенное состояние
            storage.visit(new GuiStatus(10));
        }

        @Override
        public void onConnected() {
            publish(new GuiStatus(11));
            // Example: a disconnect at t followed by a reconnect at t+1000 gives 1000 < 1500, so
            // the error is logged; a reconnect at t+2000 logs nothing. The first connect after
            // construction finds connectedSince null and logs nothing.
            if (connectedSince != null && (System.currentTimeMillis() - connectedSince) < 1500L) {
                ErrorTracker.logError("WebSocket disconnected!");
            }
            // Clearing the stamp means a second onConnected with no disconnect in between never
            // logs.
            connectedSince = null;
        }

        @Override
        public void onDisconnected() {
            connectedSince = System.currentTimeMillis();
            publish(new GuiStatus(10));
        }

        private void publish(GuiStatus guiStatus) {
            // Storage is updated before the machine, and both receive the same GuiStatus instance.
            storage.visit(guiStatus);
            machine.setGuiStatus(guiStatus);
        }
    }

    /**
     * Records each cancelled SBP operation in storage as received; null storage is rejected at
     * construction.
     */
    static class SbpPaymentHandler implements SbpCancelListener {
        private final StorageVisitor storage;

        public SbpPaymentHandler(StorageVisitor storage) {
            if (storage == null) {
                throw new IllegalArgumentException("Storage is null");
            }
            this.storage = storage;
        }

        @Override
        public void onCancel(SbpOperationDto result) {
            storage.visit(result);
        }
    }
}
