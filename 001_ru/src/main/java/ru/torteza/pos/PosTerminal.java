/*
 * Terminal-side services of a POS device: queueing a close-day job and registering a callback,
 * with each outcome delivered as a TerminalResult.
 */
package ru.torteza.pos;

import java.util.Map;

public interface PosTerminal {
    interface ResultCallback {
        void onResult(TerminalResult result);
    }

    /**
     * May throw TortezaPosException when the job cannot be queued.
     */
    void addCloseDayJob(ResultCallback callback) throws TortezaPosException;

    void registerCallback(ResultCallback callback);

    /**
     * Holds the code, message, terminal id, document text and attributes of one terminal reply;
     * the attribute map is stored as given, not copied.
     */
    class TerminalResult {
        private final int code;
        private final String message;
        private final String terminalId;
        private final String doc;
        private final Map<String, String> attributes;

        public TerminalResult(int code, String message, String terminalId, String doc, Map<String, String> attributes) {
            this.code = code;
            this.message = message;
            this.terminalId = terminalId;
            this.doc = doc;
            this.attributes = attributes;
        }

        public boolean isSuccess() {
            // Only code 0 counts as success; any other value, negative ones included, is a
            // failure.
            return code == 0;
        }

        public String getDoc() {
            return doc;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    ", terminalId='" + terminalId + '\'' +
                    ", doc='" + doc + '\'' +
                    ", attributes=" + attributes +
                    '}';
        }
    }
}
