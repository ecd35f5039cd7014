/*
 * Exception for download failures, carrying a numeric code from the constants below that getError
 * returns so callers can react by kind. FILE_CHANGED_ON_SERVER, for example, signals that the
 * partial local file must be deleted before retrying.
 */
package ru.torteza.updater5.client;

public class TransportException extends Exception {

    public static final int COMMON_ERROR = 1;
    public static final int PREPARE_ERROR = 2;
    public static final int CONNECTION_ERROR = 3;
    public static final int FILE_NOT_EXIST = 4;
    public static final int FILE_CHANGED_ON_SERVER = 5;
    private final int error;

    public TransportException(int error, String string) {
        super(string);
        this.error = error;
    }

    public TransportException(int error, String string, Throwable thrwbl) {
        super(string, thrwbl);
        this.error = error;
    }

    public TransportException(int error, Throwable thrwbl) {
        super(thrwbl);
        this.error = error;
    }

    public int getError() {
        return error;
    }
}
