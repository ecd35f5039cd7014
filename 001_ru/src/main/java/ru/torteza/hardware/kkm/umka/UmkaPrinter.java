/*
 * Drives the register through UmkaClient as a fiscal printer for the AbstractKkmPrinter framework.
 * Plain text is split into barcode entries and width-sized chunks before printing. A fiscal
 * operation becomes a tree of tagged properties, is sent as one check, and may be followed by its
 * message printed as plain text. The status methods map the register's state flags onto the
 * framework's printer codes. readDeviceInfo picks a fallback tax system and opens the shift before
 * returning device data, and register replies from printing, fiscal checks and shift closing pass
 * through checkResponse, which turns a non-zero result into a CodeException.
 */
package ru.torteza.hardware.kkm.umka;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.FiscalizationDto;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.dev.printer.AgentData;
import ru.torteza.hdw.dev.printer.ShiftReport;
import ru.torteza.hdw.dev.printer.FiscalItem;
import ru.torteza.hdw.dev.printer.FiscalOperation;
import ru.torteza.hdw.dev.printer.FiscalPrinter;
import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.kkm.AbstractKkmPrinter;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.hdw.dev.printer.kkm.KkmPrinterState;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;

public class UmkaPrinter extends AbstractKkmPrinter {

    private final UmkaClient client;
    private final Logger log;

    /**
     * Null until the first status read, so that read always counts as a change.
     */
    private KkmState lastState;
    /**
     * Fallback tax system for operations that carry none. It stays 1 until readDeviceInfo reads
     * the register's tax mask.
     */
    private int taxSystem = 1;

    /**
     * url goes to UmkaClient as its host, so it must be a bare host name rather than a full URL.
     */
    UmkaPrinter(String url, KkmPrtOptions options, DeviceId devId, Logger log) {
        super(options, devId, log);
        this.client = new UmkaClient(url, log);
        this.log = log;
    }

    @Override
    protected void printLine(String s) throws PrintException, IOException {
        try {
            // A width of 0 in the options falls back to 40 characters per line.
            int width = options.getWidth() != 0 ? options.getWidth() : 40;

            List<Object> lines = buildLines(s, width);
            // Null or empty text produces no lines, so no request is sent at all.
            if (!lines.isEmpty()) {
                checkResponse(client.printLines(lines));
            }
        } catch (CodeException e) {
            throw new PrintException(e);
        }
    }

    private List<Object> buildLines(String s, int width) {
        List<Object> lines = new ArrayList<>();
        if (s == null || s.isEmpty()) {
            return lines;
        }

        String[] splitted = s.split("\n");
        for (String str : splitted) {
            if (str.startsWith("@qr ")) {
                String data = str.substring("@qr ".length());
                log.info("Add QR='{}'", data);
                lines.add(new Barcode("3006", data));
            } else if (str.startsWith("@barcode ")) {
                String data = str.substring("@barcode ".length());
                log.info("Add barcode='{}'", data);
                lines.add(new Barcode("3008", data));
            } else {
                // The chunk count is the length divided by width, rounded up. For example, 85
                // characters at width 40 give 2 + 1 = 3 chunks of 40, 40 and 5 characters, while
                // an empty line gives none and is dropped.
                for (int len = 0; len < str.length() / width + (str.length() % width == 0 ? 0 : 1); len++) {
                    String data = str.substring(len * width, Math.min(str.length(), (len + 1) * width));
                    log.info("Add line='{}'", data);
                    lines.add(data);
                }
            }
        }
        return lines;
    }

    @Override
    protected FiscalizationDto doFiscalize(FiscalOperation op) throws CodeException, IOException {
        log.info("Try print fiscal part");

        // Fiscal properties are keyed by FFD tag numbers
        List<FiscalProp> props = new ArrayList<>();
        // An operation without its own tax system uses the fallback that readDeviceInfo derived
        // from the register's tax mask.
        if (op.getTaxSystem() == null) {
            props.add(new FiscalProp.Builder().setTag(1055).setValue(taxSystem).build());
        } else props.add(new FiscalProp.Builder().setTag(1055).setValue(op.getTaxSystem()).build());

        props.add(new FiscalProp.Builder().setTag(1054).setValue(1).build());

        // The recipient is added only when a receipt is printed and the operation has one.
        if (op.isPrintReceipt() && op.hasRecipient()) {
            props.add(new FiscalProp.Builder().setTag(1008).setValue(op.getRecipient()).build());
        }

        // Оплата
        if (hasMultiplePayments(op)) {
            // Per-kind sums are sent only for mixed payments, and zero sums are skipped; a single
            // payment kind is described only by the money type from paymentType.
            if (op.getCashSum() > 0) {
                props.add(new FiscalProp.Builder().setTag(1031).setValue(op.getCashSum()).build());
            }
            if (op.getCashlessSum() > 0) {
                props.add(new FiscalProp.Builder().setTag(1081).setValue(op.getCashlessSum()).build());
            }
            if (op.getPrepaymentSum() > 0) {
                props.add(new FiscalProp.Builder().setTag(1215).setValue(op.getPrepaymentSum()).build());
            }
            if (op.getPostpaymentSum() > 0) {
                props.add(new FiscalProp.Builder().setTag(1216).setValue(op.getPostpaymentSum()).build());
            }
            if (op.getNettingSum() > 0) {
                props.add(new FiscalProp.Builder().setTag(1217).setValue(op.getNettingSum()).build());
            }
        }

        // Each item becomes one tag 1059 property whose nested properties hold its payment method,
        // subject type, name, price, quantity, tax id, optional tax sum and optional agent data.
        for (FiscalItem fiscalItem : op.getItems()) {
            List<FiscalProp> itemProps = new ArrayList<>();

            itemProps.add(new FiscalProp.Builder().setTag(1214).setValue(fiscalItem.getPaymentMethod()).build());
            itemProps.add(new FiscalProp.Builder().setTag(1212).setValue(fiscalItem.getSubjectType()).build());

            String name = fiscalItem.getName();
            // A name longer than 128 characters is cut to 126 and gets '..', so the sent name is
            // exactly 128 long.
            if (fiscalItem.getName().length() > 128) {
                name = fiscalItem.getName().substring(0, 128 - 2) + "..";
            }
            itemProps.add(new FiscalProp.Builder().setTag(1030).setValue(name).build());
            itemProps.add(new FiscalProp.Builder().setTag(1079).setValue(fiscalItem.getPrice()).build());
            // Count is kept in thousandths, so 1500 becomes 1.500; Locale.ROOT keeps a decimal
            // point whatever the default locale is.
            String quantity = String.format(Locale.ROOT, "%.3f", 1.0d * fiscalItem.getCount() / 1000.0d);
            itemProps.add(new FiscalProp.Builder().setTag(1023).setValue(quantity).build());
            itemProps.add(new FiscalProp.Builder().setTag(1199).setValue(fiscalItem.getTaxId()).build());
            if (fiscalItem.getSumTax() != null) {
                itemProps.add(new FiscalProp.Builder().setTag(1200).setValue(fiscalItem.getSumTax()).build());
            }

            AgentData agentData = fiscalItem.getAgentData();
            if (agentData != null) {
                itemProps.add(new FiscalProp.Builder().setTag(1222).setValue(agentData.getAgentType()).build());
                // Supplier data adds the tax number, plus a tag 1224 group holding the name and
                // one property per phone number; a null phone list adds no phones.
                if (agentData.getSupplier() != null) {
                    itemProps.add(new FiscalProp.Builder().setTag(1226).setValue(agentData.getSupplier().getTaxNumber()).build());

                    List<FiscalProp> supData = new ArrayList<>();
                    supData.add(new FiscalProp.Builder().setTag(1225).setValue(agentData.getSupplier().getName()).build());
                    if (agentData.getSupplier().getPhones() != null) {
                        for (String pn : agentData.getSupplier().getPhones()) {
                            supData.add(new FiscalProp.Builder().setTag(1171).setValue(pn).build());
                        }
                    }
                    itemProps.add(new FiscalProp.Builder().setTag(1224).setFiscprops(supData).build());
                }
            }
            props.add(new FiscalProp.Builder().setTag(1059).setFiscprops(itemProps).build());
        }

        DocumentData2 data = new DocumentData2.Builder()
                .setMoneyType(paymentType(op))
                .setType(1)
                .setFiscprops(props).build();

        Document2 doc = new Document2.Builder().setPrint(true).setData(data).build();
        // checkResponse throws on a non-zero register result before the message part is attempted.
        TransportDoc transportDoc = new TransportDoc(1, "1.0", doc);
        checkResponse(client.sendFiscalCheck(transportDoc));

        // The message prints only after the check succeeded; a PrintException there is just
        // logged, so the call still completes, while an IOException still propagates.
        if (op.getMessage() != null) {
            log.info("Try print not fiscal part");
            try {
                printLine(op.getMessage());
            } catch (PrintException e) {
                log.info("Error on print not fiscal part", e);
            }
        }
        return null;
    }

    @Override
    protected void feed(int code) throws IOException {
        try {
            if (code == 136) {
                log.info("It is required to close the shift");
                dayReport(false);
            }
        } catch (CodeException e) {
            log.error("Error on eliminate error", e);
        } finally {
            log.info("Done");
        }
    }

    @Override
    protected PosPrinterState getPosState() throws IOException {
        KkmState kkmState = new KkmState(client.fetchStatus());

        // lastState is shared with getKkmState and readDeviceInfo, and a state is logged only when
        // it changes.
        if (!kkmState.equals(lastState)) {
            lastState = kkmState;
            log.info("New state: {}", kkmState);
        }

        // Flags are tested in the fixed order 1, 8, 16, 2 and the first match wins; e.g. a short
        // state with both 8 and 2 set maps to 5, and one with none of them maps to 0.
        int state = 0;

        if (kkmState.getShortState().intersects(1)) {
            state = 1;
        } else if (kkmState.getShortState().intersects(8)) {
            state = 5;
        } else if (kkmState.getShortState().intersects(16)) {
            state = 3;
        } else if (kkmState.getShortState().intersects(2)) {
            state = -7;
        }
        return new PosPrinterState(state, 0);
    }

    @Override
    protected KkmPrinterState getKkmState() throws IOException {
        KkmState kkmState = new KkmState(client.fetchStatus());

        if (!kkmState.equals(lastState)) {
            lastState = kkmState;
            log.info("New state: {}", kkmState);
        }

        int state = 0;

        if (kkmState.getShortState().intersects(1)) {
            state = 1;
        } else if (kkmState.getShortState().intersects(8)) {
            state = 5;
        } else if (kkmState.getShortState().intersects(16)) {
            state = 3;
        } else if (kkmState.getShortState().intersects(2)) {
            state = -7;
        }
        int err = 0;
        if (!kkmState.getOfdState().intersects(1)) {
            err |= 2;
        }
        return new KkmPrinterState(state, err);
    }

    @Override
    public void connect() throws IOException {
        // nothing
    }

    @Override
    public void reset() {

    }

    @Override
    protected DeviceInfo readDeviceInfo() throws IOException, CodeException {
        Status status = client.fetchStatus();
        lastState = new KkmState(status);
        log.info("{}", status);
        // taxes is a bit mask. With several bits set the lowest one is used, e.g. 6 gives 2; with
        // at most one bit the mask is used as is, including 0.
        if (Integer.bitCount(status.getTaxes()) > 1) {
            log.warn("*** Notice! Multiple tax systems: {} ****", Integer.bitCount(status.getTaxes()));
            taxSystem = Integer.lowestOneBit(status.getTaxes());
        } else taxSystem = status.getTaxes();

        String serial = status.getSerial();
        String model = status.getModelStr();
        // Up to three attempts to open the shift
        for (int i = 0; i < 3; i++) {
            try {
                // processStore returns true after sending an open-shift request, so the loop
                // re-checks the status and stops once the shift is open or no FN state is
                // reported; an interrupt only restores the thread's flag and the loop goes on.
                if (!processStore()) break;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder(
                getPrinterClass(), "umka")
                .withModel(model)
                .withDriver("1.0.0")
                .withSerial(serial);

        // The end-of-life text and the validity date are added only when an FN lifetime is
        // reported; the date uses the default locale's short format.
        if (status.getFnState() != null && status.getFnState().getLifeTime() != null) {
            Date date = status.getFnState().getLifeTime().getDate();

            builder.withInfo("Окончание ФН: " + DateFormat.getDateInstance(DateFormat.SHORT).format(date))
                    .withValidity(date);
        }
        return builder.build();
    }

    /**
     * The opening result is only logged, not checked, so a failed open simply leads to another
     * attempt on the next pass of the loop in readDeviceInfo.
     */
    private boolean processStore() throws IOException, CodeException, InterruptedException {
        Status st = client.fetchStatus();
        if (st.getFnState() != null && !st.getFnState().isCycleOpen()) {
            TransportDoc t = client.openCycle(false);
            log.info("Result: {}", t.getDocument().getResult());
            return true;
        }
        return false;
    }

    /**
     * Counts the positive sums; more than one positive kind means the payment is mixed.
     */
    private boolean hasMultiplePayments(FiscalOperation op) {
        int res = 0;
        if (op.getCashSum() > 0) res++;
        if (op.getCashlessSum() > 0) res++;
        if (op.getPrepaymentSum() > 0) res++;
        if (op.getPostpaymentSum() > 0) res++;
        if (op.getNettingSum() > 0) res++;
        return res > 1;
    }

    /**
     * Mixed payments use money type 1, the same as pure cash. Otherwise the first positive sum in
     * the order cash, cashless, prepayment, postpayment gives 1 to 4, and anything else, including
     * no positive sum, gives 5; e.g. a cashless sum of 100 alone gives 2.
     */
    private int paymentType(FiscalOperation op) {
        if (hasMultiplePayments(op)) return 1;
        if (op.getCashSum() > 0) return 1;
        if (op.getCashlessSum() > 0) return 2;
        if (op.getPrepaymentSum() > 0) return 3;
        if (op.getPostpaymentSum() > 0) return 4;
        return 5;
    }

    /**
     * The register's result code becomes the CodeException code, with the result description added
     * only when the reply carries a message.
     */
    private TransportDoc checkResponse(TransportDoc res) throws CodeException {
        log.info("Result: {}", res);
        if (res.getDocument().getResult() != 0) {
            if (res.getDocument().getMessage() != null) {
                throw new CodeException(res.getDocument().getResult(),
                        res.getDocument().getMessage().getResultDescription());
            } else throw new CodeException(res.getDocument().getResult());
        }
        return res;
    }

    @Override
    public FiscalPrinter.DayReportResult dayReport(boolean print) throws CodeException, IOException {
        TransportDoc res = client.closeCycle(print);
        checkResponse(res);
        return new FiscalPrinter.DayReportResult(new ShiftReport(
                res.getDocument().getData().getIntProperty(1038, 0),
                res.getDocument().getData().getDocNumber(),
                0L));
    }
}
