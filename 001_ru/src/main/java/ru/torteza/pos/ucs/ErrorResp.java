package ru.torteza.pos.ucs;

/**
 * Error reply of the terminal: the error code and its message text.
 */
class ErrorResp {
    private final UCS.ErrorCode code;
    private final String message;

    ErrorResp(UCS.ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public UCS.ErrorCode getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        return "ErrorResp{code=" + this.code + ", message='" + this.message + '\'' + '}';
    }
}
