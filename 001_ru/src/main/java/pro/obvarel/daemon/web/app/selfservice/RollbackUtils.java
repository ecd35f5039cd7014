/*
 * Undoes the reversible parts of a PaymentOperation through the storage service, for both the
 * explicit rollback endpoint and session close.
 */
package pro.obvarel.daemon.web.app.selfservice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.model2.sale.loyalty.LoyaltyOperationDto;

class RollbackUtils {

    private static final Logger log = LoggerFactory.getLogger("pro.obvarel.daemon.web.app.selfservice.Utils");

    public static void rollback(PaymentOperation operation) {
        log.info("Try to rollback operation: {}", operation);
        // Only a WriteOff loyalty action is rolled back and other actions are left alone, while
        // external payment operations are rolled back whenever the list is present.
        if (operation.getLoyaltyOperation() != null && operation.getLoyaltyOperation().getAction() == LoyaltyOperationDto.Action.WriteOff) {
            log.info("Rollback loyalty: {}", operation.getLoyaltyOperation());
            Services.getStorage().rollback(operation.getLoyaltyOperation());
        }
        if (operation.getExtPaymentOperations() != null) {
            log.info("Rollback ext payment operations: {}", operation.getExtPaymentOperations());
            Services.getStorage().rollback(operation.getExtPaymentOperations());
        }
    }
}
