/*
 * Package-private checked exception with message, message-plus-cause and cause-only constructors.
 */
package ru.torteza.updater5.client;

class HandlerException extends Exception {
    public HandlerException(String string) {
        super(string);
    }

    public HandlerException(String string, Throwable thrwbl) {
        super(string, thrwbl);
    }

    public HandlerException(Throwable thrwbl) {
        super(thrwbl);
    }
}
