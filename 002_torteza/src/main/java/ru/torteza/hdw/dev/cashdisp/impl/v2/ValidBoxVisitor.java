/*
 * Filters the visited boxes down to loaded physical boxes that hold exactly one denomination. It
 * then passes that denomination and its count to the subclass. Only boxes with BoxInfo type 3 are
 * examined, which is the type createStores gives physical boxes, so the reject and jamm boxes are
 * skipped. Empty and unloaded boxes are logged and skipped. A box with several denominations is
 * logged as an error and never reaches onValidBox.
 */
package ru.torteza.hdw.dev.cashdisp.impl.v2;

import java.util.Map;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.CurrencyFormatter;
import ru.torteza.storage.cash.Box;
import ru.torteza.storage.cash.BoxVisitor;

abstract class ValidBoxVisitor implements BoxVisitor {

    private final BoxedNoteDispenserDriver drv;
    private final Logger log;

    public ValidBoxVisitor(BoxedNoteDispenserDriver drv, Logger log) {
        this.drv = drv;
        this.log = log;
    }

    @Override
    public final void visit(Box box) {
        if (box.getBoxInfo().getType() == 3) {
            log.info("Process box: " + box);
            Map<Denomination, Integer> counts = box.getCounts();
            log.info("    Counts: " + counts);
            //В каждом физическом боксе диспенсера прием купюр одного номинала
            if (counts.size() == 1) {
                // The load state comes from the driver, through isBoxLoaded redeclared in
                // BoxedNoteDispenserDriver.
                if (drv.isBoxLoaded(box.getBoxId())) {
                    Map.Entry<Denomination, Integer> entry = counts.entrySet().iterator().next();
                    log.info("    Contains: " + CurrencyFormatter.formatDenomination(entry.getKey()) + ": " + entry.getValue());
                    onValidBox(box, entry.getKey(), entry.getValue());
                } else
                    log.info("    Faulty box, skip");
            } else if (counts.size() > 1) {
                log.error("    Wrong box count. Only one nominal may be present");
            } else {
                log.info("    Empty box, skip");
            }
        }
    }

    protected abstract void onValidBox(Box box, Denomination den, int count);
}
