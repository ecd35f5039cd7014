package ru.torteza.hardware.proto.essp;

import java.io.IOException;

/**
 * Codes of the SSP protocol that the drivers name.
 */
public final class SSP {

    private SSP() {
    }

    /**
     * Unit type, the first byte of the setup request reply.
     */
    public enum UnitType {
        VALIDATOR(0x00), HOPPER(0x03), PAYOUT(0x06), NV11(0x07), TEBS(0x0D);

        private final int code;

        UnitType(int code) {
            this.code = code;
        }

        static UnitType of(int code) throws IOException {
            for (UnitType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            throw new IOException("Unknown unit type: " + code);
        }
    }

    /**
     * Where a stored note of one denomination goes.
     */
    public enum Route {
        TO_RECYCLER(0x00), TO_CASH_BOX(0x01);

        final int code;

        Route(int code) {
            this.code = code;
        }
    }

    /**
     * Option byte of the payout commands: AMOUNT pays for real.
     */
    public enum PayoutType {
        AMOUNT(0x58);

        final int code;

        PayoutType(int code) {
            this.code = code;
        }
    }
}
