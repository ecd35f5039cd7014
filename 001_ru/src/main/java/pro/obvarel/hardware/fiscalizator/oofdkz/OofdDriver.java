/*
 * Fiscalizes sales through the HTTP service wrapped by OofdApi. checkState polls the device list
 * with the admin pin, caches it, picks the usable device and sets the status to OK or to common
 * error. fiscalize then sends a trade request built from the job's operation and that cached
 * device, signed with the operator pin. fiscalize throws until a checkState call has found a
 * usable device, so checkState has to succeed at least once first.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import pro.obvarel.hardware.fiscalizator.AbstractFiscalizatorDriver;
import pro.obvarel.hardware.fiscalizator.FiscalizatorException;
import pro.obvarel.hardware.fiscalizator.FiscalizatorJob;
import pro.obvarel.hardware.fiscalizator.FiscalizatorResult;
import pro.obvarel.hardware.fiscalizator.oofdkz.dto.OofdAmountDto;
import pro.obvarel.hardware.fiscalizator.oofdkz.dto.OofdKkmCommodityDto;
import pro.obvarel.hardware.fiscalizator.oofdkz.dto.OofdKkmItemDto;
import pro.obvarel.hardware.fiscalizator.oofdkz.dto.OofdKkmList;
import pro.obvarel.hardware.fiscalizator.oofdkz.dto.OofdKkmStateDto;
import pro.obvarel.hardware.fiscalizator.oofdkz.dto.OofdPaymentDto;
import pro.obvarel.hardware.fiscalizator.oofdkz.dto.OofdTaxDto;
import pro.obvarel.hardware.fiscalizator.oofdkz.dto.OofdTicketDto;
import pro.obvarel.hardware.fiscalizator.oofdkz.dto.OofdTradeOperationDto;

import ru.ralriro.model.hardware.DeviceInfo.DeviceInfoBuilder;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.dev.printer.FiscalItem;
import ru.torteza.hdw.dev.printer.FiscalOperation;

public class OofdDriver extends AbstractFiscalizatorDriver {

    private final OofdApi api;
    private final URL url;
    private final String adminPin;
    private final String operatorPin;
    /**
     * Device chosen by a successful checkState and read by fiscalize; it stays null until a usable
     * device is found.
     */
    private OofdKkmStateDto kkm;
    private OofdKkmList kkmList;

    public OofdDriver(URL url, String adminPin, String operatorPin) {
        super(OofdFactory.DESCRIPTION.getType(),  "1.0.0");
        if (url == null) {
            throw new IllegalArgumentException("Url is null or empty");
        }
        // Each pin must be exactly four digits, because matches tests the whole string: 0123
        // passes, while 12345 and 12a4 fail.
        if (adminPin == null || !adminPin.matches("\\d{4}")) {
            throw new IllegalArgumentException("Wrong admin pin: " + adminPin);
        }
        if (operatorPin == null || !operatorPin.matches("\\d{4}")) {
            throw new IllegalArgumentException("Wrong operator pin: " + operatorPin);
        }

        this.api = new OofdApi(url);
        this.url = url;
        this.adminPin = adminPin;
        this.operatorPin = operatorPin;
    }

    @Override
    protected FiscalizatorResult fiscalize(FiscalizatorJob job) throws FiscalizatorException {
        // Reads the field once, so the whole call uses one device even if checkState replaces it
        // in the meantime.
        OofdKkmStateDto kkm = this.kkm;
        if (kkm == null) {
            throw new FiscalizatorException("Malfunction device");
        }
        try {
            log.info("Try to fiscalize on kkm: {}", kkm);
            OofdResult<OofdTicketDto> result = api.tradeOperation(buildTradeRequest(kkm, job.getOperation()));
            log.info("Result: {}", result);
            // A non-zero service code ends the job with an exception whose message carries the
            // result's code and text.
            if (!result.isSuccess()) {
                throw new FiscalizatorException("Process error: " + result);
            }
            // Seller, point-of-sale and device details come from the cached registration; the QR
            // code and fiscal id come from the service reply.
            return new FiscalizatorResult(job.getOperation().getDate(),
                    kkm.getRegistration().getOrganization().getTitle(),
                    kkm.getRegistration().getOrganization().getInn(),
                    kkm.getRegistration().getPosInfo().getTitle(),
                    kkm.getRegistration().getPosInfo().getAddress(),
                    kkm.getRegistration().getKkmInfo().getSerialNumber(),
                    kkm.getRegistration().getKkmInfo().getFnsKkmId(),
                    result.getData().getQrCode(),
                    result.getData().getFiscalId(),
                    new HashMap<>());
        }
        catch (IOException e) {
            throw new FiscalizatorException(e);
        }
    }

    @Override
    protected void checkState() throws FiscalizatorException {
        try {
            OofdResult<OofdKkmList> result = api.getKkmList(adminPin);
            // The cached list is replaced and logged only when it differs from the new one, so
            // polls that find no change log nothing here. A failed call carries null data, so the
            // cached list then becomes null.
            if (this.kkmList == null || !this.kkmList.equals(result.getData()) ) {
                log.info("Res: {}", result);
                this.kkmList = result.getData();
            }
            // The short-circuit keeps findUsable off null data when the call failed; a failure
            // leaves the previously chosen device in place.
            if (!result.isSuccess() || result.getData().findUsable() == null) {
                updateStatus(DeviceState.STATE_COMMON_ERROR);
            } else {
                if (!result.getData().findUsable().equals(kkm)) {
                    this.kkm = result.getData().findUsable();
                    log.info("Good kkm: {}", this.kkm);
                }
                updateStatus(DeviceState.STATE_OK);
            }
        }
        catch (IOException e) {
            throw new FiscalizatorException(e);
        }
    }

    @Override
    protected void init() {
        // pins are secrets and are not written to the log
        log.info("Driver params: url={}, admin-pin={}, operator-pin={}", url, "****", "****");
        updateInfo(new DeviceInfoBuilder(73, OofdFactory.DESCRIPTION.getType()).withInfo(url.toString()).build());
    }

    private OofdTradeOperationDto buildTradeRequest(OofdKkmStateDto kkm, FiscalOperation op) {
        // With a positive cashless sum the amount is built from that sum alone; otherwise the cash
        // sum fills the first two arguments and zero the third, so cash 500.0 gives (500.0, 500.0,
        // 0.0).
        OofdAmountDto m = op.getCashlessSum() > 0 ? new OofdAmountDto(op.getCashlessSumAsDouble()) :
                new OofdAmountDto(op.getCashSumAsDouble(), op.getCashSumAsDouble(), 0.0);

        List<OofdPaymentDto> payments = new LinkedList<>();
        // Each positive sum adds its own payment entry, the cashless one tagged 1 and the cash one
        // tagged 0; a zero sum adds nothing.
        if (op.getCashlessSum() > 0) {
            payments.add(new OofdPaymentDto(1, op.getCashlessSumAsDouble()));
        }
        if (op.getCashSum() > 0) {
            payments.add(new OofdPaymentDto(0, op.getCashSumAsDouble()));
        }

        List<OofdKkmItemDto> items = new LinkedList<>();
        // Each fiscal item becomes one commodity entry with its own name, count, price, sum and
        // tax list.
        for (FiscalItem item : op.getItems()) {
            items.add(new OofdKkmItemDto(1, new OofdKkmCommodityDto(item.getName(), "00",
                    item.getCountAsDouble(), item.getPriceAsDouble(), item.getSumAsDouble(), buildTaxes(item), new LinkedList<>())));
        }

        return new OofdTradeOperationDto(operatorPin, kkm.getOfdId(), op.getDate(), 2, false, items,
                payments, new LinkedList<>(), m);
    }

    private List<OofdTaxDto> buildTaxes(FiscalItem item) {
        List<OofdTaxDto> taxes = new LinkedList<>();
        float value = 12;
        // tax included in the item sum, item sum is in minor units
        float amountTotal = (float) ( item.getSum() * value / (100 + value) * 1.0/100);
        // Uses the item's tax system id when it is set, and 101 otherwise.
        taxes.add(new OofdTaxDto(item.getTaxSystemId() != null ? item.getTaxSystemId().intValue() : 101,
                value, amountTotal, true));
        return taxes;
    }
}
