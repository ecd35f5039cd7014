/*
 * Emulates a document scanner: each job waits a fixed delay, then gives the task's listener either
 * document data parsed from a JSON file or a built-in sample passport, plus a page image and a
 * face image. init fills the shared parsed state that processJob reads, so init must run first or
 * the sample is used. Images load from paths named in the file, falling back to classpath
 * resources beside this class.
 */
package ru.torteza.hardware.scanner.emulator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.json.adapters.LocalDateAdapter;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hardware.scanner.DocScannerResult;
import ru.torteza.hardware.scanner.DocScannerState;
import ru.torteza.hardware.scanner.DocScannerTask;
import ru.torteza.hardware.scanner.DocumentData;
import ru.torteza.hardware.scanner.Person;
import ru.torteza.hardware.scanner.ScannerInitException;
import ru.torteza.hardware.scanner.api.AbstractScannerApi;

class Api extends AbstractScannerApi {
    private final static Logger LOGGER = LoggerFactory.getLogger(Api.class.getCanonicalName());

    private final File dataFile;
    private final int timeoutMillis;
    private final Gson gson;
    /**
     * Set only by init; stays null without a data file, which selects the sample branch in
     * processJob.
     */
    private DocScannerData scanData;

    public Api(File dataFile, int timeoutMillis) {
        // A given file must be readable at construction, so a missing file fails here, not at
        // init.
        if ((dataFile != null) && !dataFile.canRead()) {
            throw new IllegalArgumentException("Data path is not exists");
        }
        // The delay is the emulated scan time: 20 is rejected, while the factory default of 500
        // gives half a second per job.
        if (timeoutMillis < 50) {
            throw new IllegalArgumentException("Timeout must be equals or great 50");
        }

        this.dataFile = dataFile;
        this.timeoutMillis = timeoutMillis;

        gson = new GsonBuilder().setPrettyPrinting().registerTypeAdapter(LocalDate.class, new LocalDateAdapter()).create();
    }

    @Override
    public void init() throws ScannerInitException {
        if (dataFile != null) {
            LOGGER.info("Try to read data from {}", dataFile);
            try (BufferedReader reader =
                         Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
                // Read and parse failures both become ScannerInitException, so a malformed file
                // stops initialisation instead of falling back to the sample.
                scanData = gson.fromJson(reader, DocScannerData.class);
                LOGGER.info("Success: {}", scanData);
            } catch (IOException | JsonParseException ex) {
                throw new ScannerInitException(ex);
            }
        }
    }

    @Override
    public void processJob(DocScannerTask task, Consumer<String> confBundleHandler) {
        try {
            Thread.sleep(timeoutMillis);
            DocScannerResult result;

            if (scanData != null) {
                // A bad image path in the file still yields the bundled resource image via
                // loadImage.
                result = new DocScannerResult(
                        scanData.getMrzData(),
                        scanData.getPageData(),
                        loadImage(scanData.getPageImageAsFile(), "image3.jpg"),
                        loadImage(scanData.getFaceImageAsFile(), "face.jpg"));
            } else {
                // Sample used without a data file; the same object serves as both MRZ and page
                // data.
                DocumentData data = new DocumentData.DocumentDataBuilder(DocumentData.DocumentType.Passport, "RUS")
                        .withIssueDate(LocalDate.of(2006, 11, 9))
                        .withSeries("4507")
                        .withNumber("123456")
                        .withAuthority("ПАСПОРТНО-ВИЗОВЫМ ОТДЕЛЕНИЕМ ОВД ПРЕСНЕНСКОГО РАЙОНА")
                        .withAuthorityCode("772-122")
                        .withPerson(new Person.PersonBuilder(Person.Gender.Female, "ДОНАЛЬД", "ТРАМП")
                                .withInn("830310301849")
                                .withMiddleName("ДЖОН")
                                .withBirthDate(LocalDate.of(1946, 6, 14))
                                .build())
                        .build();
                result = new DocScannerResult(data, data, loadImage(null, "image3.jpg"), loadImage(null, "face.jpg"));
            }
            LOGGER.info("Result: {}", result);
            task.getListener().onResult(result);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            task.getListener().onError();
        } catch (Exception ex) {
            LOGGER.error("Error on process", ex);
            task.getListener().onError();
        }
    }

    /**
     * Reads the given file; on IOException it logs and falls back to the named resource, resolved
     * relative to this class's package. A failure reading the resource propagates to processJob.
     */
    BufferedImage loadImage(File input, String resource) throws IOException {
        if (input != null) {
            try {
                return ImageIO.read(input);
            } catch (IOException ex) {
                LOGGER.info("Error on read image from  " + input, ex);
            }
        }
        try (InputStream stream = Api.class.getResourceAsStream(resource)) {
            return ImageIO.read(stream);
        }
    }

    @Override
    public DeviceInfo.DeviceInfoBuilder getDeviceInfo() {
        return new DeviceInfo.DeviceInfoBuilder(70, "emulator").withDriver("2.0.0");
    }

    @Override
    public DocScannerState getState() {
        return new DocScannerState(0, 0);
    }
}
