package pro.obvarel.daemon.module.payment.sbp;

import pro.obvarel.model2.sale.payment.sbp.api.SbpStatusResponseDto;

/**
 * Called by SbpJobHolder while holding its monitor, either from the worker thread or from the
 * thread that calls cancel.
 */
public interface SbpListener {

    /**
     * Получен код
     */
    void onBarcode(String barcode);

    /**
     * Ошибка получения кода QR
     */
    void onBarcodeError();

    /**
     * Получен статус платежа
     */
    void onStatus(SbpStatusResponseDto status);

}
