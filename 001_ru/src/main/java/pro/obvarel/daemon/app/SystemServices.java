/*
 * Mutable bean with one string, receipt, read and written through its accessors; it stays null
 * until setReceipt is called.
 */
package pro.obvarel.daemon.app;

import proguard.annotation.Keep;

/**
 * Section services of conf/system.yml, e.g. the receipt url template
 */
@Keep
public class SystemServices {
    private String receipt;

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    @Override
    public String toString() {
        return "SystemServices{" +
                "receipt='" + receipt + '\'' +
                '}';
    }
}
