/*
 * Plain enums for result codes, error groups and note destinations used in this package.
 */
package ru.torteza.hardware.bdm.grg6240;

public class Consts {

    public enum ResultCode {
        ERROR, SUCCESS, WARNING
    }

    public enum ErrorGroup {
        SUCCESS,
        TRANSPORT,
        JAMM,
        OTHER
    }

    public enum Destination {
        PCS_HOLD, REJECT_VAULT, TO_STACKER
    }

}
