/*
 * Visits storage boxes and passes each box of type 3 to handleDenomination, but only when it holds
 * exactly one denomination and worker.isBoxLoaded is true for it. visit is final, so subclasses
 * only decide what to do with that single denomination and its count.
 */
package ru.torteza.hdw.dev.cashdisp.dispense;

import java.util.Map;

import org.slf4j.Logger;

import ru.ralriro.currency.CurrencyFormatter;
import ru.ralriro.currency.Denomination;
import ru.torteza.storage.cash.Box;
import ru.torteza.storage.cash.BoxVisitor;

/** Обработка боксов, содержащих ровно один {@link Denomination номинал}
 * 
*/
abstract class BoxProcessor implements BoxVisitor {

    private final PayoutWorker worker;
    private final Logger logger;

    public BoxProcessor(PayoutWorker worker, Logger logger) {
        this.worker = worker;
        this.logger = logger;
    }

    @Override
    public final void visit(Box box) {
        // Boxes of any other type are ignored without logging.
        if (box.getBoxInfo().getType() == 3) {
            logger.info("Process box: " + box);
            Map<Denomination, Integer> counts = box.getCounts();
            logger.info("    Counts: " + counts);
            if (counts.size() == 1) {
                if (worker.isBoxLoaded(box.getBoxId())) {
                    // With one entry the iterator yields it directly: counts {X=5} leads to
                    // handleDenomination(box, X, 5).
                    Map.Entry<Denomination, Integer> entry = counts.entrySet().iterator().next();
                    logger.info("    Contains: " + CurrencyFormatter.formatDenomination(entry.getKey()) + ": " + entry.getValue());
                    handleDenomination(box, entry.getKey(), entry.getValue());
                } else {
                    logger.info("    Faulty box, skip");
                }
            } else if (counts.size() > 1) {
                // Boxes holding several denominations are logged as errors and not processed.
                logger.error("    Wrong box count. Only one nominal may be present");
            } else {
                logger.info("    Empty box, skip");
            }
        }
    }

    protected abstract void handleDenomination(Box box, Denomination denomination, int count);

}
