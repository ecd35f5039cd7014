/*
 * Chooses the processing variant from a mode string by a case-insensitive match against
 * ProcessingType names, so "newway" gives NewWayProcessing. A null or unmatched name falls back to
 * BaseProcessing.
 */
package ru.torteza.pos.arcus2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ProcessingFactory {
    private ProcessingFactory() { }

    static Processing createProcessing(String name) {
        Logger log = LoggerFactory.getLogger(ProcessingFactory.class);
        log.info("Try to create processing with type: '{}'", name);
        if (Arcus2.ProcessingType.NEWWAY.name().equalsIgnoreCase(name)) {
            return new NewWayProcessing();
        } else if (Arcus2.ProcessingType.UNIPAY.name().equalsIgnoreCase(name)) {
            return new UniPayProcessing();
        } else if (Arcus2.ProcessingType.COMPASS_PLUS.name().equalsIgnoreCase(name)) {
            return new CompassPlusProcessing();
        }

        return new BaseProcessing();
    }
}
