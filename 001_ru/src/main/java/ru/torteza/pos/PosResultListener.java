/*
 * Receives the outcome of a cashless operation, either a payment result or one error cause.
 */
package ru.torteza.pos;

import java.util.Locale;

import ru.ralriro.model.hardware.CardPaymentResult;
import ru.torteza.pos.messages.Messages;

public interface PosResultListener {
    enum ErrorCause {
        COMMON_ERROR(1),
        WRONG_PIN(2),
        WRONG_CARD_EXPIRY_DATE(3),
        CARD_BLOCKED(4),
        INSUFFICIENT_FUNDS(5),
        CANCELED_BY_USER(6),
        TIMEOUT(7),
        SERVER_CONNECTION_ERROR(8),
        REJECT_BY_CARD(9),
        DEVICE_ERROR(10),
        /**
         * Ids run from 1 to 11 in declaration order.
         */
        USER_NOT_FOUND(11);

        private final int id;

        ErrorCause(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public String getLocalizedError() {
            return getLocalizedError(null);
        }

        public String getLocalizedError(Locale locale) {
            // Looks up the text under the key 'error.' plus the id, e.g. 'error.7' for TIMEOUT;
            // the no-argument form passes a null locale.
            return Messages.getMessage("error." + id, locale);
        }
    }

    void onPaymentResult(CardPaymentResult result);

    void onError(ErrorCause error);
}
