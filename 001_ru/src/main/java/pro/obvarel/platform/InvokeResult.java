/*
 * Carries the outcome of an external process run: its exit code, the captured output message and
 * the elapsed milliseconds.
 */
package pro.obvarel.platform;

public class InvokeResult {

    private final int resultCode;
    private final String message;
    /**
     * Exposed only through toString.
     */
    private final long duration;

    public InvokeResult(final int resultCode,
                 final String message,
                 final long duration) {
        this.resultCode = resultCode;
        this.message = message;
        this.duration = duration;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void throwIfFailed() throws ProcessException {
        // Any nonzero code fails, negative ones included. The exception text holds only the code,
        // not the message.
        if (resultCode != 0) {
            throw new ProcessException("Process finished with code=" + resultCode);
        }
    }

    @Override
    public String toString() {
        return "InvokeResult{" +
                "resultCode=" + resultCode +
                ", message='" + message + '\'' +
                ", duration=" + duration +
                '}';
    }
}
