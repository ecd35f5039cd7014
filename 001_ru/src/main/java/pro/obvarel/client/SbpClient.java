package pro.obvarel.client;

import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model2.sale.payment.sbp.SbpOperationDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpInitRequestDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpInitResponseDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpStatusRequestDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpStatusResponseDto;

/**
 * The init and status calls return response data in the result, while sendPaymentCancelRequest only
 * reports success. Check isSuccess before reading data.
 */
public interface SbpClient {

    ServerResult<SbpInitResponseDto> initSbpPayment(SbpInitRequestDto model) throws ObvarelServiceException;

    ServerResult<SbpStatusResponseDto> getSbpStatus(SbpStatusRequestDto model) throws ObvarelServiceException;

    ServerResult<Void> sendPaymentCancelRequest(DataPacket<SbpOperationDto> model) throws ObvarelServiceException;
}
