/*
 * Runs one card sale on the PAX terminal for a queued cashless operation and reports the outcome
 * to the operation's result listener. A successful sale builds a CardPaymentResult carrying the
 * transaction id and the elapsed time. A failed sale maps to a cancel, card-read or common error
 * cause.
 */
package ru.torteza.pos.pax;

import java.io.IOException;
import java.util.Date;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.CardPaymentResult;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosResultListener;

public class CardPayment implements PaxOperation{

    private final PaxApi api;
    private final CashlessOperation context;
    private final Logger log;

    public CardPayment(PaxApi api, CashlessOperation context,  Logger log) {
        this.api = api;
        this.context = context;
        this.log = log;
    }

    @Override
    public void execute() throws IOException {
        // Timing starts before the sale, so the reported duration covers the whole terminal
        // exchange.
        final long start = System.currentTimeMillis();
        log.info("Try to payment");
        try {
            PaxSaleResult result = api.sale(context.getSum().getValue());
            log.info("Result: {}", result);
            if (result.isSuccess()){
              CardPaymentResult response = new CardPaymentResult(context.getSum(), "n/a", "****************", "n/a", 0,
                  result.getTxnId(), "n/a", "n/a", new Date(), "n/a", System.currentTimeMillis() - start);
              context.getResultListener().onPaymentResult(response);
            }
            else {
              // Customer cancel is checked before card-read error, so a result flagged as both
              // reports CANCELED_BY_USER.
              if (result.isCanceledByCustomer()){
                context.getResultListener().onError(PosResultListener.ErrorCause.CANCELED_BY_USER);
              }
              else if (result.isCardReadError()){
                context.getResultListener().onError(PosResultListener.ErrorCause.REJECT_BY_CARD);
              }
              else {
                context.getResultListener().onError(PosResultListener.ErrorCause.COMMON_ERROR);
              }
            }
        }
        catch (IOException e){
          // The listener learns of the device error, and the rethrow lets PaxDriver run its I/O
          // recovery as well.
          context.getResultListener().onError(PosResultListener.ErrorCause.DEVICE_ERROR);
          throw e;
        }

    }

    @Override
    public boolean isCancelFirst() {
        // Returning false means PaxDriver does not set status -8 before running this job.
        return false;
    }

    @Override
    public int getDelaySeconds() {
        // PaxDriver sleeps these 10 seconds after execute and before setting status back to 0.
        return 10;
    }

}
