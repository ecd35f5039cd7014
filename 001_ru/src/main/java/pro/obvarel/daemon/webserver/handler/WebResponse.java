/*
 * Result returned by request handlers, pairing an application result code with an HTTP status, an
 * optional message and detail, and a typed payload. Gson writes code, message, detail and data
 * under their annotated names. The HTTP status is transient, so it stays out of the body and only
 * reaches callers through getHttpCode. The shared constants serve as templates, and withException
 * derives a copy that carries an exception message.
 */
package pro.obvarel.daemon.webserver.handler;

import com.google.gson.annotations.SerializedName;

import pro.obvarel.daemon.web.AbstractWebHandler;

public class WebResponse<T> {
    /**
     * These shared instances are never changed: detail has no setter, and withException returns a
     * new object, so reusing them across requests carries no state between requests.
     */
    public static final WebResponse<Void> SUCCESS = new WebResponse<>(0, 200, "Success!", null);
    public static final WebResponse<Void> METHOD_NOT_ALLOWED = new WebResponse<>(-1, 403, "Use GET/POST/PUT method", null);
    public static final WebResponse<Void> HANDLER_MISSING = new WebResponse<>(-2, 403, "Handler for this request is missing", null);
    public static final WebResponse<Void> WRONG_CONTENT_TYPE = new WebResponse<>(-3, 403, "Wrong content-type for POST-request. Use application/json", null);
    public static final WebResponse<Void> WRONG_PATH = new WebResponse<>(-5, 404, "Wrong path", null);
    public static final WebResponse<Void> WRONG_JSON = new WebResponse<>(-6, 503, "Wrong json format", null);
    public static final WebResponse<Void> WRONG_GET_PARAMS = new WebResponse<>(-6, 503, "Wrong  get params", null);

    public static final WebResponse<Void> USER_NOT_FOUND = new WebResponse<>(10, 401, "User with the specified login and password not found", null);
    public static final WebResponse<Void> NO_PERMISSION = new WebResponse<>(11, 403, "User is not granted the permission to perform the specified function", null);
    public static final WebResponse<Void> WRONG_SALE_ID = new WebResponse<>(12, 404, "Wrong sale operation id", null);
    public static final WebResponse<Void> NOTHING_TO_PAY = new WebResponse<>(12, 404, "Nothing to pay", null);
    public static final WebResponse<Void> ORDER_GET_REQUIRED = new WebResponse<>(13, 404, "You should first use the method /order/get", null);

    @SerializedName("resultCode")
    private final int code;

    /**
     * transient excludes this field from Gson serialization, so the status never shows up in the
     * JSON body.
     */
    private final transient int httpCode;

    @SerializedName("message")
    private final String message;

    @SerializedName("detail")
    private String detail;

    @SerializedName("data")
    private final T data;

    public WebResponse() {
        this(0, 200, null, null);
    }

    public WebResponse(T data) {
        this(0, 200, null, data);
    }

    /**
     * Derives the HTTP status from the code. Code 0 gives 200 and any other code gives 400, so
     * code 12 yields 400 whatever the code means.
     */
    public WebResponse(int code, T data) {
        this(code, code == 0 ? 200 : 400, data);
    }

    public WebResponse(int code, int httpCode, T data) {
        this(code, httpCode, null, data);
    }

    public WebResponse(int code, int httpCode, String message, T data) {
        this(code, httpCode, message, data, null);
    }

    /**
     * Both ranges are inclusive. Code -100 and status 600 pass, while code 1001 or status 199
     * throw IllegalArgumentException, and so does any constant built outside these ranges.
     */
    public WebResponse(int code, int httpCode, String message, T data, String detail) {
        if (code < -100 || code > 1000)
            throw new IllegalArgumentException("Code must be in range -100..1000");
        if (httpCode < 200 || httpCode > 600) {
            throw new IllegalArgumentException("Http code must be known");
        }
        this.code = code;
        this.httpCode = httpCode;
        this.message = message;
        this.data = data;
        this.detail = detail;
    }

    /**
     * Success depends only on the result code. A response with code 0 and a 4xx status still
     * counts as success.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public T getData() {
        return data;
    }

    @SuppressWarnings("SameReturnValue")
    public boolean isValid() {
        return true;
    }

    /**
     * A success is never retryable. A failure is retryable unless its code equals one of the two
     * AbstractWebHandler codes. For example, code -6 is retryable unless one of those constants
     * also uses -6.
     */
    public boolean isRetryable() {
        return !isSuccess() &&
            code != AbstractWebHandler.ERROR_CODE_NOT_FOUND.getCode() &&
            code != AbstractWebHandler.ERROR_PAYMENT_REQUIRED.getCode();
    }

    /**
     * Copies every field into a new response and puts e.getMessage() in detail, leaving the
     * receiver unchanged. A null e causes a NullPointerException, and an exception without a
     * message gives a null detail.
     */
    public WebResponse<T> withException(Throwable e) {
        return new WebResponse<>(code, httpCode, message, data, e.getMessage());
    }

    @Override
    public String toString() {
        // Detail is left out here, and message is labelled description.
        return "WebResponse{" +
                "code=" + code +
                ", httpCode=" + httpCode +
                ", description='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
