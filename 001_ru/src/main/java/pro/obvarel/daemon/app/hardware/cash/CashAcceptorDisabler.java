/*
 * Registers, for every session that opens, a close listener that switches off cash acceptance on
 * the given device, so the acceptor stops taking money once that session ends.
 */
package pro.obvarel.daemon.app.hardware.cash;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHolder;

import ru.torteza.hdw.dev.cpd.CashInDevice;

/**
 * По закрытию сессии необходимо отключить прием купюрнику
 */
public class CashAcceptorDisabler implements SessionHolder.SessionListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass().getCanonicalName());

    private final CashInDevice driver;

    public CashAcceptorDisabler(CashInDevice driver) {
        this.driver = driver;
    }

    @Override
    public void onSessionOpened(Session session) {
        logger.info("Add cash-in disabler");
        session.addCloseListener(new CashAcceptorDisabler.DisableCashInTask());
    }

    /**
     * Non-static so it reaches the outer driver and logger; one instance is added to each opened
     * session.
     */
    class DisableCashInTask implements Session.SessionCloseListener {
        @Override
        public void onClose() {
            logger.info("Disable cash-in");
            driver.getCashIn().disable();
            logger.info("Done!");
        }
    }

}
