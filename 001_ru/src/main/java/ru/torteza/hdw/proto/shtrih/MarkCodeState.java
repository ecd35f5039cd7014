/*
 * Holds the outcome of a marking-code check: a local check state and cause, a type, and a
 * ServerResult. No field has a getter, so toString is the only member that shows them.
 */
package ru.torteza.hdw.proto.shtrih;

import java.util.Map;

import ru.torteza.io.ByteBlock;

public class MarkCodeState {
    private final int localCheckState;
    private final int localCheckCause;
    private final int type;
    private final ServerResult serverResult;

    public MarkCodeState(int localCheckState, int localCheckCause, int type, ServerResult serverResult) {
        this.localCheckState = localCheckState;
        this.localCheckCause = localCheckCause;
        this.type = type;
        this.serverResult = serverResult;
    }

    @Override
    public String toString() {
        return "MarkCodeState{" +
                "localCheckState=" + localCheckState +
                ", localCheckCause=" + localCheckCause +
                ", type=" + type +
                ", serverResult=" + serverResult +
                '}';
    }

    /**
     * Server part of the result: fnResult, checkResult and ByteBlock values keyed by integer tag,
     * with the map stored as passed. toString labels an fnResult of 0xff as the server not
     * responding.
     */
    public static class ServerResult {
        private final int fnResult;
        private final int checkResult;
        private final Map<Integer, ByteBlock> tags;

        public ServerResult(int fnResult, int checkResult, Map<Integer, ByteBlock> tags) {
            this.fnResult = fnResult;
            this.checkResult = checkResult;
            this.tags = tags;
        }

        @Override
        public String toString() {
            return "ServerResult{" +
                    "fnResult=" + fnResult + (fnResult == 0xff ? "(Server not respond)" : "") +
                    ", checkResult=" + checkResult +
                    ", tags=" + tags +
                    '}';
        }
    }
}
