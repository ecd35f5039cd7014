/*
 * Adapts the callbacks of a single device's payout operation into one PayoutResult for a
 * PayoutListener, forwarding progress sums unchanged. Success carries the dispensed box counts. A
 * prepare error becomes Error and an error becomes Ambiguity, both with an empty box map rather
 * than null.
 */
package ru.torteza.payout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.dev.cashdisp.OperationDispenseResult;
import ru.torteza.hdw.dev.cashdisp.OperationListener;

class PayoutAdapter implements OperationListener {

    private final Sum requested;
    private final Sum confirmed;
    private final PayoutListener listener;

    private final DeviceId deviceId;

    /**
     * Requested sum, listener and device id must be non-null; confirmed is not checked and may be
     * null.
     */
    public PayoutAdapter(Sum requested, Sum confirmed, PayoutListener listener, DeviceId deviceId) {
        if (requested == null){
            throw new NullPointerException("Sum is null");
        }
        if (listener == null){
            throw new NullPointerException("PayoutListener is null");
        }
        if (deviceId == null) {
            throw new NullPointerException("DeviceId is null");
        }
        this.requested = requested;
        this.confirmed = confirmed;
        this.listener = listener;
        this.deviceId = deviceId;
    }

    @Override
    public void onProgress(List<Sum> sums) {
        listener.onProgress(sums);
    }

    @Override
    public void onResult(OperationDispenseResult counts) {
        notifyResult(new PayoutResult.DispenseResult(PayoutResult.ResultType.Success, counts.getDispensed()));
    }

    @Override
    public void onPrepareError() {
        notifyResult(new PayoutResult.DispenseResult(PayoutResult.ResultType.Error, new HashMap<>()));
    }

    @Override
    public void onError() {
        notifyResult(new PayoutResult.DispenseResult(PayoutResult.ResultType.Ambiguity, new HashMap<>()));
    }

    /**
     * The result map holds only this device's entry, and the same dispensed map also serves as the
     * overall box totals.
     */
    private void notifyResult(PayoutResult.DispenseResult result) {
        Map<DeviceId, PayoutResult.DispenseResult> res = new HashMap<>();
        res.put(deviceId, result);
        listener.onResult(new PayoutResult(requested, confirmed, result.getDispenced(), res));
    }


}
