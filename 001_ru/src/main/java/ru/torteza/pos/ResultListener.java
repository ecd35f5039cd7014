/*
 * An older list of error causes with ids 1 to 10; its getId is visible only inside this package.
 */
package ru.torteza.pos;

public interface ResultListener {
    public enum ErrorCause {
        COMMON_ERROR(1), WRONG_PIN(2), WRONG_CARD_EXPIRY_DATE(3), CARD_BLOCKED(4), INSUFFICIENT_FUNDS(5),
        CANCELED_BY_USER(6), TIMEOUT(7), SERVER_CONNECTION_ERROR(8), REJECT_BY_CARD(9), DEVICE_ERROR(10);

        private final int id;

        private ErrorCause(int id) {
            this.id = id;
        }

        int getId() {
            return id;
        }
    }
}
