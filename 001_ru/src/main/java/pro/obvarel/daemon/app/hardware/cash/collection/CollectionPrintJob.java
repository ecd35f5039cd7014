/*
 * Printer job that renders a collection report and prints it line by line. When the printer runs
 * the job, the collected counts are grouped per currency into sections, each holding
 * per-denomination lines and totals. These sections go into a model together with the document
 * number, dates, device and box data, and the model is passed to the collection.vm template. The
 * resulting lines are sent to the printer one at a time, and failures are logged rather than
 * thrown back to the caller.
 */
package pro.obvarel.daemon.app.hardware.cash.collection;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.Keep;

import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.DeviceClassNames;
import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.hdw.dev.printer.PrintException;
import ru.torteza.hdw.dev.printer.PrinterDevice;
import ru.torteza.hdw.dev.printer.driver.PrinterJob2;
import ru.torteza.storage.cash.CashCollection;
import pro.obvarel.daemon.template.TemplateDescriptor;
import pro.obvarel.daemon.template.TemplateEngine;

/**
 * Задание на печать отчета об инкассации
 */
public class CollectionPrintJob implements PrinterJob2 {

    private final Logger logger = LoggerFactory.getLogger(this.getClass().getCanonicalName());

    /**
     * Device class and number identify the device in the report header; the class is shown through
     * DeviceClassNames rather than as a raw number.
     */
    private final int deviceClass;

    private final int deviceNumber;

    /**
     * Document number from the sequence, printed as the report number.
     */
    private final int docNumber;

    private final CashCollection collection;

    public CollectionPrintJob(int deviceClass, int deviceNumber, int docNumber, CashCollection collection) {
        this.deviceClass = deviceClass;
        this.deviceNumber = deviceNumber;
        this.docNumber = docNumber;
        this.collection = collection;
    }

    @Override
    public void execute(PrinterDevice printer) {
        try {
            logger.info("Print simple pos document");
            logger.info("Collection: {}", collection);
            String[] lines = renderDocument(printer.getPrinterClass());
            // Blank lines from the template are skipped, so empty rows never reach the printer.
            for (String line : lines) {
                if (!line.isBlank()) {
                    printer.print(line);
                }
            }
            logger.info("Success!");
        } catch (IOException | PrintException ex) {
            logger.error("Error on print", ex);
            ErrorTracker.logException(ex);
        }
    }

    /**
     * Builds the object model that the template reads and returns the rendered lines.
     */
    private String[] renderDocument(int lineWidth) {
        logger.info("Success! Try to process");
        List<CurrencySection> sections = buildSections(collection);
        logger.info("Print object: {}", sections);

        Map<String, Object> objectModel = new HashMap<>();
        objectModel.put("docNumber", docNumber);
        objectModel.put("dateCollect", collection.getEmptyDate());
        objectModel.put("datePrevCollect", collection.getLastEmpty());
        objectModel.put("deviceClass", DeviceClassNames.getClassName(deviceClass));
        objectModel.put("deviceNumber", deviceNumber);
        objectModel.put("boxNumber", collection.getBoxId());
        // Exposes the String class object to the template under the name string.
        objectModel.put("string", String.class);
        objectModel.put("sections", sections);

        // The descriptor pairs the line width with the collection.vm template name.
        TemplateDescriptor td = new TemplateDescriptor(lineWidth, "collection.vm");
        String[] result = TemplateEngine.process(td, objectModel);

        logger.info("Result: {}", Arrays.toString(result));

        return result;
    }

    /**
     * Разбитие набора купюр или монет на группы по валютам
     *
     * @param collection набор
     * @return список
     */
    private static List<CurrencySection> buildSections(CashCollection collection) {
        // Builds one section per currency reported by the set. For each currency, a second
        // DenominationSet is made from that currency's counts, and every denomination becomes a
        // line whose sum is the denomination multiplied by its count; a denomination of 100 with
        // count 3 yields a line summing to 300. The section's total sum comes from the outer set
        // and its total count from the inner one.
        List<CurrencySection> result = new LinkedList<>();
        DenominationSet ds = new DenominationSet(collection.getCounts());
        for (String currency : ds.getCurrencies()) {
            DenominationSet inner = new DenominationSet(ds.getCounts(currency));
            List<CollectionLine> lines = new LinkedList<>();
            // Line order follows the iteration order of the inner set's count map.
            for (Map.Entry<Denomination, Integer> entry : inner.getCounts().entrySet()) {
                Denomination denomination = entry.getKey();
                int count = entry.getValue();
                lines.add(new CollectionLine(denomination, count, denomination.multiply(count)));
            }
            result.add(new CurrencySection(currency, ds.getTotal(currency), inner.getTotalCount(), lines));
        }

        return result;
    }

    /**
     * Only logs the cause; nothing is printed and no other action is taken.
     */
    @Override
    public void abort(Throwable cause) {
        logger.error("onMalfunction", cause);
    }

    @Override
    public String toString() {
        return "CollectionPrintJob{" +
                "deviceClass=" + deviceClass +
                ", deviceNum=" + deviceNumber +
                ", docNumber=" + docNumber +
                ", collection=" + collection +
                '}';
    }

    @Keep
    public static class CurrencySection implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String currency;

        private final Sum totalSum;

        private final int totalCount;

        private final List<CollectionLine> lines;

        public CurrencySection(String currency, Sum totalSum, int totalCount, List<CollectionLine> lines) {
            this.currency = currency;
            this.totalSum = totalSum;
            this.totalCount = totalCount;
            this.lines = lines;
        }

        public String getCurrency() {
            return currency;
        }

        public Sum getTotalSum() {
            return totalSum;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public List<CollectionLine> getLines() {
            return lines;
        }

        @Override
        public String toString() {
            return "CurrencySection{" +
                    "currency='" + currency + '\'' +
                    ", totalSum=" + totalSum +
                    ", totalCount=" + totalCount +
                    ", lines=" + lines +
                    '}';
        }
    }

    /**
     * One report row: a denomination, how many were collected and their combined sum; it is kept
     * from ProGuard for the same reason as CurrencySection.
     */
    @Keep
    public static class CollectionLine implements Serializable {

        private static final long serialVersionUID = 1L;

        private final Denomination denomination;

        private final int count;

        private final Sum sum;

        public CollectionLine(Denomination denomination, int count, Sum sum) {
            this.denomination = denomination;
            this.count = count;
            this.sum = sum;
        }

        public Denomination getDenomination() {
            return denomination;
        }

        public int getCount() {
            return count;
        }

        public Sum getSum() {
            return sum;
        }

        @Override
        public String toString() {
            return "CollectionLine{" +
                    "denomination=" + denomination +
                    ", count=" + count +
                    ", sum=" + sum +
                    '}';
        }
    }
}
