/*
 * Command codes for the Kerong protocol, each flagged with whether the device answers it.
 */
package ru.torteza.locker2.kerong.api;

final class Kerong {
    enum CMD {
        GET_STATUS(0x30, true),
        OPEN_CELL (0x31, false),
        /**
         * RESPONSE is the command byte that every reply must carry; KerongConnection checks it.
         */
        RESPONSE(0x35, false);

        private final int code;
        private final boolean needResponse;

        public int getCode() {
            return code;
        }

        public boolean isNeedResponse() {
            return needResponse;
        }

        CMD(int code, boolean needResponse) {
            this.code = code;
            this.needResponse = needResponse;
        }
    }
}
