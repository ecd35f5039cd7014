/*
 * Callback that receives an SBP operation to be cancelled on the server. SbpJobHolder calls it
 * when a QR payment ends without a confirmed result.
 */
package pro.obvarel.daemon.module.payment.sbp;

import pro.obvarel.model2.sale.payment.sbp.SbpOperationDto;

public interface SbpCancelListener {

    void onCancel(SbpOperationDto operation);

}
