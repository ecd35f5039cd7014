/*
 * Central table of the daemon's HTTP context roots and WebSocket endpoints, grouped into nested
 * classes by feature. Each group derives its sub-paths from its BASE, either as a ContextRoot
 * built from the joined string, as a plain String, or as a WebSocketPath given BASE and a suffix.
 * Changing a BASE therefore moves the whole group.
 */
package pro.obvarel.daemon.web;

import pro.obvarel.daemon.webserver.WebSocketPath;
import pro.obvarel.daemon.webserver.handler.ContextRoot;

public final class ApiPaths {

    public static final class SessionRoutes {
        public static final ContextRoot BASE = new ContextRoot("/obvarel/local/app/session");

        /**
         * Paths are joined by plain concatenation, so OPEN is "/obvarel/local/app/session/open".
         * BASE must stay declared above the fields that read it, or Java rejects the forward
         * reference.
         */
        public static final ContextRoot OPEN = new ContextRoot(BASE.getPath() + "/open");
        public static final ContextRoot DUPLICATE = new ContextRoot(BASE.getPath() + "/duplicate");

        public static final ContextRoot RESET = new ContextRoot(BASE.getPath() + "/reset");

        public static final WebSocketPath OPEN_ENDPOINT = new WebSocketPath(BASE, "/open");
        public static final WebSocketPath CLOSE_ENDPOINT = new WebSocketPath(BASE, "/close");
    }

    public static final class LuggageRoutes {
        public static final ContextRoot BASE = new ContextRoot("/obvarel/local/app/locker/luggage");

        /**
         * Luggage, delivery and rent sub-paths are plain Strings rather than ContextRoot, so
         * callers get the full path text; for example, CREATE is
         * "/obvarel/local/app/locker/luggage/create".
         */
        public static final String CREATE = BASE.getPath() + "/create";
        public static final String EXTEND = BASE.getPath() + "/extend";

        public static final WebSocketPath PAYMENT = new WebSocketPath(BASE, "/payment");
        public static final WebSocketPath LOCKER = new WebSocketPath(BASE, "/locker");
    }

    public static final class DeliveryRoutes {
        public static final ContextRoot BASE = new ContextRoot("/obvarel/local/app/locker/delivery/load/form");

        public static final String OPEN_CELL = BASE.getPath() + "/open-cell";
        public static final String CONFIRM = BASE.getPath() + "/confirm";
    }

    public static final class RentRoutes {
        public static final ContextRoot BASE = new ContextRoot("/obvarel/local/app/locker/rent");

        public static final String ACTION = BASE.getPath() + "/action";
    }

    public static final class DeviceRoutes {
        public static final ContextRoot BASE = new ContextRoot("/obvarel/local/system/device");

        public static final WebSocketPath INFO = new WebSocketPath(BASE, "/info");
        public static final WebSocketPath STATUS = new WebSocketPath(BASE, "/status");
    }

    public static final class InputDeviceRoutes {
        public static final ContextRoot BASE = new ContextRoot("/obvarel/local/system/device/input");

        public static final WebSocketPath BARCODE = new WebSocketPath(BASE, "/barcode");
        public static final WebSocketPath SMARTCARD = new WebSocketPath(BASE, "/smartcard");
        public static final WebSocketPath SCALES = new WebSocketPath(BASE, "/scales");
    }
}
