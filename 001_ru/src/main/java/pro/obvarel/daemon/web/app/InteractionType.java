package pro.obvarel.daemon.web.app;

/**
 * How the client interacts with the postamat; the id is sent to the server as idInteractionType.
 */
public enum InteractionType {

    DEVICE_SCREEN(1),

    MOBILE_BLE(2),

    MOBILE_NETWORK(3),

    BACK_OFFICE(4);

    private final int id;

    InteractionType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
