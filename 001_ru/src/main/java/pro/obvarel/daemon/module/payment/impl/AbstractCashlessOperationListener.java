/*
 * Base for card-payment listeners that ties a payment to a Locker.Lock. The lock is released when
 * a payment result reports failure, or when onFinished is called. onPaymentResult and onPrinted
 * are final and otherwise only log; subclasses may override onFinished.
 */
package pro.obvarel.daemon.module.payment.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.module.payment.PaymentListener;
import pro.obvarel.daemon.module.payment.PaymentResult;
import pro.obvarel.daemon.module.payment.PrintResult;
import pro.obvarel.daemon.web.app.Locker;

/**
 * Обработчик событий от платежа по картам
 */
public abstract class AbstractCashlessOperationListener implements PaymentListener {

    protected final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.module.payment.impl.AbstractCashlessOperationListener");
    protected final Locker.Lock lock;

    public AbstractCashlessOperationListener(Locker.Lock lock) {
        this.lock = lock;
    }

    @Override
    public final void onPaymentResult(PaymentResult result) {
        logger.info("Payment result: {}", result);
        // A successful result leaves the lock held until onFinished releases it.
        if (!result.isSuccess()) {
            logger.info("Payment failure, exit");
            lock.release();
        }
    }

    @Override
    public final void onPrinted(PrintResult result) {
        logger.info("Print finish: {}", result);
    }

    @Override
    public void onFinished() {
        logger.info("On finish, lock release");
        lock.release();
    }

}
