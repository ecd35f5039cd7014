/*
 * Turns driver operations into Inpas requests and maps the responses to InpasResult values. Each
 * public method builds an InpasRequest with an operation code and sends it through the shared
 * InpasSession. It then reads the transaction state, terminal id, print data and individual fields
 * from the response. Sales add sum, currency and software-version fields, plus the terminal id
 * when known. closeSession tears the connection down between jobs.
 */
package ru.torteza.pos.inpas2;

import java.io.IOException;
import java.util.Currency;

import ru.ralriro.currency.Sum;

class InpasService {

    private final InpasSession connector;

    public InpasService(InpasSession connector) {
        if (connector == null) {
            throw new IllegalArgumentException("Connector is null");
        }
        this.connector = connector;
    }

    public void closeSession() throws IOException {
        try {
            // closeSocket runs even when closing the channel throws.
            connector.getConnection().close();
        } finally {
            connector.closeSocket();
        }
    }

    public InpasResult<String> checkConnection() throws IOException {
        InpasRequest request = new InpasRequest(Inpas.OperationCode.CHECK_CONNECTION);
        // The print data is parsed into numbered fields. Field 223, the footer, becomes the slip,
        // and the TERMINAL_ID field becomes the result's data.
        InpasResponse response = connector.execute(request);
        ResponseData data = ResponseParser.parse(response.getPrintData());
        return new InpasResult<>(response.getTransactionState(), response.getTerminalId(), data.getFooter(),
                response.getFieldString(Inpas.FieldType.TERMINAL_ID));
    }

    public InpasResult<Void> closeDay() throws IOException {
        InpasRequest request = new InpasRequest(Inpas.OperationCode.CLOSE_DAY);
        InpasResponse response = connector.execute(request);
        // The raw, unparsed print data serves as the slip, and the result carries no data.
        return new InpasResult<>(response.getTransactionState(), response.getTerminalId(), response.getPrintData(), null);
    }

    public InpasResult<PaymentData> sale(Sum sum, String terminalId) throws IOException {
        // Unlike the other operations, a sale goes through sendRequest, which adds the terminal id
        // and software-version fields.
        InpasResponse response = sendRequest(buildSaleRequest(sum), terminalId);

        String transactionState = response.getTransactionState();
        // The operator name and slip come from parsed print data. The other values are read
        // directly from response fields.
        PaymentData paymentData = new PaymentData(
                response.getFieldString(Inpas.FieldType.PAN),
                response.getParsedPrintData().getOperatorName(),
                response.getFieldString(Inpas.FieldType.AUTH_CODE),
                response.getFieldString(Inpas.FieldType.RRN),
                response.getFieldString(Inpas.FieldType.MERCHANT_ID),
                response.getFieldString(Inpas.FieldType.ADD_RESP_DATA));
        return new InpasResult<>(transactionState, response.getTerminalId(), response.getParsedPrintData().getReceiptText(), paymentData);
    }

    private InpasRequest buildSaleRequest(Sum sum) throws IOException {
        String currencyCode = getCurrencyCode(sum);
        InpasRequest request = new InpasRequest(Inpas.OperationCode.SALE);
        // The sum is sent as its raw long value in decimal, so a Sum whose getValue() is 15050 is
        // sent as "15050".
        request.addField(Inpas.FieldType.OPERATION_SUM, Long.toString(sum.getValue()));
        request.addField(Inpas.FieldType.CURRENCY_CODE, currencyCode);
        return request;
    }

    private String getCurrencyCode(Sum sum) throws IOException {
        if (sum == null) {
            throw new IllegalArgumentException("Sum is null");
        }
        // The alphabetic ISO 4217 code is turned into its numeric code, so RUB is sent as "643".
        Currency currency = Currency.getInstance(sum.getCurrency());
        if (currency == null) {
            throw new IOException("Wrong currency code: " + sum.getCurrency());
        } else {
            return Integer.toString(currency.getNumericCode());
        }
    }

    private InpasResponse sendRequest(InpasRequest request, String terminalId) throws IOException {
        // A null terminal id leaves the TERMINAL_ID field out of the request.
        if (terminalId != null) {
            request.addField(Inpas.FieldType.TERMINAL_ID, terminalId);
        }
        request.addField(Inpas.FieldType.SOFTWARE_VERSION, "EFT:SW:HTTPS://OBVAREL.PRO;2;;SA:;2;");
        return connector.execute(request);
    }
}
