/*
 * Scheduled task that purges expired PIN codes from the shared PIN code storage and logs how many
 * each run removed.
 */
package pro.obvarel.daemon.services;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.storage.PinCodeStorage;

public class PinCodeCleaner implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.services.PinCodeCleaner");

    private final PinCodeStorage storage;

    public PinCodeCleaner(PinCodeStorage storage) {
        this.storage = storage;
    }

    @Override
    public void run() {
        int cleared = storage.removeExpired();
        logger.info("Cleared pincodes: {}", cleared);
    }

}
