/*
 * Holds the outcome of one script run. Exit code 0 counts as success and 1 as failure; any other
 * code is neither. An optional numeric code, a terminal id and report text travel alongside the
 * exit code.
 */
package ru.torteza.pos.upos;

class ScriptResult {
    private final int exitCode;
    private final Integer uposCode;
    private final String terminalId;
    private final String doc;

    public ScriptResult(int exitCode) {
        this(exitCode, null, null, null);
    }

    public ScriptResult(int exitCode, Integer uposCode, String terminalId, String doc) {
        // A failure result must carry a code, so callers can unbox getUposCode() once isFailure()
        // is true. For the same reason the one-argument constructor can't be used with exit code
        // 1.
        if (exitCode == 1 && uposCode == null) {
            throw new IllegalArgumentException("");
        }
        this.exitCode = exitCode;
        this.uposCode = uposCode;
        this.terminalId = terminalId;
        this.doc = doc;
    }

    public boolean isSuccess() {
        return exitCode == 0;
    }

    public boolean isFailure() {
        return exitCode == 1;
    }

    public String getDoc() {
        return doc;
    }

    public Integer getUposCode() {
        return uposCode;
    }

    public String getTerminalId() {
        return terminalId;
    }

    @Override
    public String toString() {
        return "UposResult{" +
                "exitCode=" + exitCode +
                ", uposCode=" + uposCode +
                ", terminalId='" + terminalId + '\'' +
                ", doc='" + doc + '\'' +
                '}';
    }
}
