/*
 * Looks up a client's parcel operation in the locally stored references by hashing the presented
 * code and comparing it with stored SHA-256 hex hashes. The public findOperation checks that the
 * references and their operation list are present. It then matches credentials according to the
 * request type and rejects a match that has no parcel operations. Finally it hands the result to
 * the shared OperationFilter, which strips parcel operations already recorded as performed. Every
 * "nothing usable" outcome returns null.
 */
package pro.obvarel.daemon.web.app.locker.delivery;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.web.app.locker.delivery.client.OperationRequest;
import pro.obvarel.daemon.web.app.locker.delivery.client.OperationLookup;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientOperationDto;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientOperationsDto;

import ru.torteza.daemon.diagnostics.ErrorTracker;

/**
 * Finds client operations in the locally stored references
 */
public class AppReferenceExtractor implements OperationLookup {
    private static final Logger log = LoggerFactory.getLogger("pro.obvarel.daemon.web.app.locker.delivery.AppReferenceExtractor");

    /**
     * Queried on every lookup, so each call sees whatever the storage holds at that moment.
     */
    private final ReferencesStorage references;
    private final OperationFilter filter;

    /**
     * Both dependencies are checked here so that findOperation never has to guard against a null
     * collaborator.
     */
    public AppReferenceExtractor(ReferencesStorage references, OperationFilter filter) {
        if(references == null) {
            throw new IllegalArgumentException("ReferencesStorage is null");
        }

        if(filter == null) {
            throw new IllegalArgumentException("OperationFilter is null");
        }

        this.references = references;

        this.filter = filter;
    }

    @Override
    public PostamatClientOperationDto findOperation(OperationRequest criteria) {
        log.info("Try to find operation by code");

        // Missing references are reported as null, the same value as "not found", so callers
        // cannot tell the two cases apart.
        if(references.getReferences() == null) {
            log.error("References is null");

            return null;
        }

        PostamatClientOperationsDto clientOperations = references.getReferences().getPostamatClientOperations();

        // An absent or empty operation list ends the search early, before any hashing is done.
        if(clientOperations == null || clientOperations.getOperations() == null ||
                clientOperations.getOperations().isEmpty()) {
            log.info("References is null");

            return null;
        }

        PostamatClientOperationDto operation = findOperation(criteria, clientOperations);

        // The filter may still turn a found operation into null when all of its parcel operations
        // were already performed.
        operation = filter.removePerformed(operation);

        return operation;
    }

    private static PostamatClientOperationDto findOperation(OperationRequest criteria,
                                                            PostamatClientOperationsDto clientOperations) {
        PostamatClientOperationDto operation = findOperationByCredentials(criteria, clientOperations);

        if(operation == null) {
            //Operation not found
            return null;
        }

        // A credential match with no parcel operations is treated as not found and reported to
        // ErrorTracker. This also keeps a null list away from the filter's loop.
        if(operation.getParcelOperations() == null || operation.getParcelOperations().isEmpty()) {
            //Safety
            log.error("Operation doesn't have parcel operations");
            ErrorTracker.logError("Operation " + operation.getOperationId() + " doesn't have parcel operations");

            return null;
        }

        return operation;
    }

    private static PostamatClientOperationDto findOperationByCredentials(OperationRequest criteria,
                                                                         PostamatClientOperationsDto clientOperations) {
        // Hashed once and compared case-insensitively, so upper- or lower-case stored hex both
        // match.
        String codeHash = DigestUtils.sha256Hex(criteria.getCode());

        // Type 1 searches tokens only. Type 2 searches tokens first and falls through to the
        // pincode search below only when no token matches.
        if(criteria.getType() == 1 || criteria.getType() == 2) {
            //Find operation by access token
            log.info("Search by access token");

            for(PostamatClientOperationDto operation : clientOperations.getOperations()) {
                if(codeHash.equalsIgnoreCase(operation.getAccessTokenSha256())) {
                    return operation;
                }
            }
        }

        // Type 0 searches pincode hashes only. Within each search, the first matching operation in
        // list order wins.
        if(criteria.getType() == 0 || criteria.getType() == 2) {
            //Find operation by pincode hash
            log.info("Search by pincode hash");

            for(PostamatClientOperationDto operation : clientOperations.getOperations()) {
                if(codeHash.equalsIgnoreCase(operation.getCodeSha256())) {
                    return operation;
                }
            }
        }

        // Type 3 needs both the code hash and a separately hashed access token to match on the
        // same operation.
        if(criteria.getType() == 3) {
            //Find operation by pincode and access token hashes
            String tokenHexHash = DigestUtils.sha256Hex(criteria.getAccessToken());

            log.info("Search by pincode and access token hash");

            for(PostamatClientOperationDto operation : clientOperations.getOperations()) {
                if(codeHash.equalsIgnoreCase(operation.getCodeSha256()) &&
                        tokenHexHash.equalsIgnoreCase(operation.getAccessTokenSha256())) {
                    return operation;
                }
            }
        }

        // Reached when nothing matched, or when the type is outside 0..3.
        return null;
    }
}
