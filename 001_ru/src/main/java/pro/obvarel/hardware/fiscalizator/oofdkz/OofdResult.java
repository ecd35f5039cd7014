/*
 * Outcome of one service call: the service's numeric code, a message that is either Ok or the
 * service's error text, and the parsed data, which is null on failure.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz;

public class OofdResult<T>  {
    private final int code;
    private final String message;
    private final T data;

    public OofdResult(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        // Only code 0 counts as success.
        return code == 0;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "OofdResult{" + "code=" + code + ", message='" + message + '\'' + ", data=" + data + '}';
    }
}
