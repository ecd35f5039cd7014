/*
 * A queued fiscal operation. The driver calls either complete or fail on it.
 */
package pro.obvarel.hardware.fiscalizator;

import ru.torteza.hdw.dev.printer.FiscalOperation;

public interface FiscalizatorJob {
    public FiscalOperation getOperation();

    public void complete(FiscalizatorResult result);

    public void fail();
}
