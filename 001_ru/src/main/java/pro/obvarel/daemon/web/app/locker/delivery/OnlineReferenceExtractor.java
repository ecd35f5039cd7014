/*
 * Looks up a client operation on the remote service by code instead of in local references. It
 * then applies the same OperationFilter, so already-performed parcel operations are removed in the
 * same way as in the local lookup.
 */
package pro.obvarel.daemon.web.app.locker.delivery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.daemon.web.app.locker.delivery.client.OperationRequest;
import pro.obvarel.daemon.web.app.locker.delivery.client.OperationLookup;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientOperationDto;

/**
 * Extractor operation from obvarel services
 */
public class OnlineReferenceExtractor implements OperationLookup {
    private static final Logger log = LoggerFactory.getLogger(
            "pro.obvarel.daemon.web.app.locker.delivery.OnlineReferenceExtractor");

    private final BoxBotClient client;
    private final OperationFilter filter;

    public OnlineReferenceExtractor(BoxBotClient client, OperationFilter filter) {
        if(client == null) {
            throw new IllegalArgumentException("IObvarelClient is null");
        }

        if(filter == null) {
            throw new IllegalArgumentException("OperationFilter is null");
        }

        this.client = client;

        this.filter = filter;
    }

    @Override
    public PostamatClientOperationDto findOperation(OperationRequest criteria) throws HandlerException {
        log.info("Search operation on server, criteria: {}", criteria);

        try {
            // Only the code is sent. The request's type and access token play no part in this
            // lookup.
            ServerResult<PostamatClientOperationDto> result = client.getPostamatController().findOperationByCode(criteria.getCode());

            log.info("Result: {}", result);

            // An unsuccessful server result is returned as null, the same as "not found".
            if(!result.isSuccess()) {
                return null;
            }

            // The filter also returns null if the server returned no data.
            return filter.removePerformed(result.getData());
        } catch(ObvarelServiceException e) {
            log.error("Error on online request", e);

            // Service failures are rethrown as HandlerException rather than returned as null,
            // which lets callers distinguish an outage from a missing operation.
            throw new HandlerException(e);
        }
    }
}
