/*
 * Narrows a client operation to the parcel operations that the TransactionLog has not yet marked
 * as opened. It returns the original object, a trimmed copy, or null when nothing is left to do.
 */
package pro.obvarel.daemon.web.app.locker.delivery;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.app.locker.delivery.client.TransactionLog;
import pro.obvarel.model.point.postamat.operation.dto.ParcelOperationDto;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientOperationDto;

/**
 * Removes parcel operations that were already performed
 */
public class OperationFilter {
    private static final Logger log = LoggerFactory.getLogger("pro.obvarel.daemon.web.app.locker.delivery.OperationFilter");

    private TransactionLog transactionLog;

    public OperationFilter(TransactionLog transactionLog) {
        if(transactionLog == null) {
            throw new IllegalArgumentException("TransactionLog is null");
        }

        this.transactionLog = transactionLog;
    }

    /**
     * The operation's parcel list must be non-null, because the loop iterates it directly.
     * Example: with three parcel operations of which one is logged as opened, two survive and a
     * new DTO carrying those two is returned.
     */
    public PostamatClientOperationDto removePerformed(PostamatClientOperationDto operation) {
        if(operation == null) {
            return null;
        }

        log.info("Operation found: {}", operation);

        List<ParcelOperationDto> parcelOperations = new LinkedList<>();

        for(ParcelOperationDto parcelOperation : operation.getParcelOperations()) {
            // Each parcel operation is checked against the log in the context of its parent
            // operation.
            if(transactionLog.isOpened(operation, parcelOperation)) {
                //Operation already performed
                log.info("Box operation={} already performed, skip", parcelOperation);

                continue;
            }

            parcelOperations.add(parcelOperation);
        }

        // If every parcel operation is already opened, the whole operation is dropped as null.
        if(parcelOperations.isEmpty()) {
            //Operation already performed
            log.info("All box operation already performed, skip operation");

            return null;
        }

        // When nothing was removed, the very same instance is returned rather than a copy.
        if(parcelOperations.size() == operation.getParcelOperations().size()) {
            //All parcel operations can be performed

            return operation;
        }

        log.info("Return partially performed operation");

        //Only part of operations not performed yet
        return new PostamatClientOperationDto(
                operation.getOperationId(),
                operation.getPostOperationId(),
                operation.getAccessTokenSha256(),
                operation.getCodeSha256(),
                operation.getAmountSum(),
                operation.getClientState(),
                operation.getParcelId(),
                operation.getExtractClientStepId(),
                parcelOperations
        );
    }
}
