/*
 * Drives one camera-based document scanner together with a native recognition SDK loaded as a JNI
 * library. init opens the camera and builds the SDK engine, and must succeed before processJob;
 * without it a job ends in onError. Each job grabs a frame, writes it to a temporary file,
 * configures a session for the requested document types and country, recognizes the file and maps
 * its fields through GarreTecMappings. Camera, engine, session and recognizer are mutable fields
 * shared by these steps; session and recognizer live for one job only and are cleared by
 * releaseSession. Failures are reported as a numeric state through getState.
 */
package ru.torteza.hardware.scanner.garretec;

import biz.garretec.smartid.swig.a;
import biz.garretec.smartid.swig.b;
import biz.garretec.smartid.swig.c;
import biz.garretec.smartid.swig.d;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamException;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hardware.scanner.DocAttribute;
import ru.torteza.hardware.scanner.DocScannerResult;
import ru.torteza.hardware.scanner.DocScannerState;
import ru.torteza.hardware.scanner.DocScannerTask;
import ru.torteza.hardware.scanner.ScannerInitException;
import ru.torteza.hardware.scanner.api.AbstractScannerApi;
import ru.torteza.hardware.scanner.factory.DocScannerProperties;

 class GarreTecDriver extends AbstractScannerApi {

    private final Logger log = LoggerFactory.getLogger(GarreTecDriver.class);

    private final DocScannerProperties config;

    private Webcam webcam; // устройство сканера (для получения картинки с него)
    private DeviceInfo.DeviceInfoBuilder deviceInfo; // закэшированная информация по устройству
    /**
     * 0 once openScanner starts, -1 when no camera is found or the lookup fails, -2 when the
     * camera cannot be opened; getState wraps this value as is.
     */
    private int state; // состояние сканера (зависящее от текущей активности)

    private a engine; // экземпляр SDK (для работы с распознавалкой)
    private d session; // настройки текущей сессии распознавания (какие типы документов распознавать)
    private c recognizer; // экземпляр работы с распознавалкой (для распознавания документа на картинке)

    // Нативная библиотека SDK распознавания
    static {
        // Runs once, when the class is first initialized, so a missing native library surfaces as
        // an UnsatisfiedLinkError on the first driver creation, before any config check.
        System.loadLibrary("jniSmartIdEngine");
    }

    /**
     * Both checks run up front because initRecognition hands the bundle path straight to the
     * engine constructor and nothing later checks it.
     */
    public GarreTecDriver(DocScannerProperties config) {
        if (config == null) {
            throw new IllegalArgumentException("Properties is null");
        }
        if (config.getConfBundlePath() == null) {
            throw new IllegalArgumentException("Configuration bundle path is null");
        }
        this.config = config;
    }

    @Override
    public void init() throws ScannerInitException {
        log.info("Init");
        // Camera first: if openScanner throws, initRecognition never runs and engine stays null.
        openScanner();
        initRecognition();
    }

    @Override
    public void close() {
        // Every field is null-checked because init may have stopped partway, for example with no
        // camera found; session and recognizer are normally null already, since initRecognition
        // and each job clear them.
        if (engine != null) {
            engine.c();
        }
        if (session != null) {
            session.a();
        }
        if (recognizer != null) {
            recognizer.a();
        }
        closeCamera();
    }

    private void openScanner() throws ScannerInitException {
        // Repeated init is a no-op while a camera is held; once resetCamera has nulled it, the
        // lookup runs again.
        if (webcam != null) {
            log.warn("Already initialized");
            return;
        }
        state = 0;
        try {
            // Пытаемся получить устройство сканера - или ищем по имени из конфига, или пытаемся взять сканер по умолчанию
            if (config.getName() == null || config.getName().isEmpty()) {
                // With no name configured, waits up to 120000 ms, two minutes, for a default
                // camera; a timeout becomes ScannerInitException with state -1.
                webcam = Webcam.getDefault(120_000L, TimeUnit.MILLISECONDS);
            } else {
                // Substring match on the camera name; when several cameras match, the last one in
                // the list is kept, and no match leaves webcam null for the check below.
                for (Webcam w : Webcam.getWebcams()) {
                    if (w.getName().contains(config.getName())) {
                        webcam = w;
                    }
                }
            }
        } catch (TimeoutException | WebcamException time) {
            state = -1;
            throw new ScannerInitException("Can't find scanner", time);
        }
        if (webcam == null) {
            log.error("Can't find scanner");
            state = -1;
            throw new ScannerInitException("Can't find scanner");
        }
        log.info("Founded scanner: {}", webcam.getName());
        if (config.getResolution() != null) {
            // Подставляем разрешение, если оно указано в конфиге
            log.info("Set default resolution: {}", config.getResolution());
            // хак, для библиотеки вебкамеры
            webcam.setCustomViewSizes(new Dimension[]{config.getResolution()});
            // A size the library rejects is only logged, so init goes on with whatever size the
            // camera already has.
            try {
                webcam.setViewSize(config.getResolution());
            } catch (IllegalArgumentException e) {
                log.error("Error with setting resolution", e);
            }
        }
        log.info("Opening scanner...");
        // Opening fails either by returning false or by throwing; in the throwing case
        // ensureCameraOpen has also dropped the camera, and both cases end with state -2.
        if (!ensureCameraOpen()) {
            state = -2;
            log.error("Can't open scanner camera");
            throw new ScannerInitException("Can't open scanner camera");
        }
        log.info("Scanner camera is open");
    }

    private void initRecognition() {
        if (engine != null) {
            log.warn("Recognition SDK already initialized");
            return;
        }
        log.info("Init recognition SDK");
        // Инициализация распознавального движка по настроечному бандлу.
        log.info("Create recognition engine");
        engine = new a(config.getConfBundlePath());
        log.info("Core version: {}", a.a());
        log.info("Interface version: {}", a.b());
        // Логируем некоторую информацию по SDK, по поддерживаемым типам документов...
        log.info("Create session settings");
        // This session is taken only to log the supported document types and modes.
        session = engine.d();
        GarreTecMappings.logSupportedDocTypes(session, log);
        GarreTecMappings.logAvailableModes(session, log);
        // The field is then nulled so that releaseSession and close skip it; every job builds its
        // own session in configureSession.
        session.a();
        session = null;
    }

    /**
     * Конфигурирование сессии распознавания. Отключаем все типы документов, включаем типы
     * на основе переданной маски и кода страны, после чего создаем сессию распознавания.
     *
     * @param docTypesMask   маска приоритетов документов для поиска (на изображении)
     * @param countryCode    код страны для поиска документов
     */
    private void configureSession(int docTypesMask, String countryCode) {
        log.info("Create session settings");
        // Called once per job from recognizeImage and overwrites session and recognizer, so the
        // previous job's objects must have gone through releaseSession first, as recognizeImage
        // and processJob do in their finally blocks.
        session = engine.d();
        session.b("*");
        // An all-types mask yields just "*"; otherwise one pattern per selected type, prefixed
        // with the lower-cased country code. An empty list means no a(t) call follows the b("*")
        // call.
        List<String> docTypes = GarreTecMappings.buildDocTypeList(docTypesMask, countryCode);
        log.info("Add document types: {}", docTypes);
        for (String t : docTypes) {
            session.a(t);
        }
        GarreTecMappings.logEnabledDocTypes(session, log);
        // После конфигурирования настроек - спавним сессию распознавания с заданными настройками
        log.info("Spawn recognition session");
        // The recognizer is built from the session only after every document type has been added
        // to it.
        recognizer = engine.a(session);
    }

    @Override
    public void processJob(DocScannerTask task, Consumer<String> rawAttrConsumer) {
        // Catching Throwable routes every failure, including IOException from recognition and
        // IllegalStateException from a missing camera, to onError.
        try {
            log.info("Start scan document");
            BufferedImage image = captureImage();
            if (image == null) {
                log.error("Can't get image");
                task.getListener().onError();
                return;
            }
            DocScannerResult result = recognizeImage(task.getDocTypesMask(), task.getCountryCode(), image, rawAttrConsumer);
            log.info("Done, return scan result");
            task.getListener().onResult(result);
        } catch (Throwable e) {
            log.error("Error on scan document", e);
            task.getListener().onError();
        } finally {
            // Repeating this after recognizeImage's own cleanup does nothing more, since
            // releaseSession nulls each field it handles.
            releaseSession();
        }
    }

    /**
     * Получение с вебкамеры изображения из камеры.
     *
     * @return изображение полученное с камеры
     */
    private BufferedImage captureImage() {
        log.info("Take image");
        // Throws IllegalStateException when init never found a camera or a failed open dropped it;
        // processJob turns that into onError.
        checkInitialized();
        // Reopens a camera that was closed, and returns null instead of an image if that fails.
        if (!ensureCameraOpen()) {
            log.error("Can't open scanner camera");
            return null;
        }
        return webcam.getImage();
    }

    /**
     * Распознавание документа на картинке с вебкамеры.
     *
     * @param docTypesMask маска типа документа
     * @param countryCode  код страны документа
     * @param image        изображение полученное с вебкамеры
     * @param rawAttrConsumer       консьюмер сырых атрибутов
     * @return результат сканирования (сейчас всегда null)
     */
    private DocScannerResult recognizeImage(int docTypesMask, String countryCode, BufferedImage image, Consumer<String> rawAttrConsumer) throws IOException {
        // Declared outside the try so the finally can call a() on any result produced, even when
        // mapping or the empty check throws.
        b result = null;
        try {
            File file = saveToTempFile(image);
            // The session is configured even when the file turns out unreadable; the finally then
            // clears it through releaseSession.
            configureSession(docTypesMask, countryCode);
            // A null or unreadable file ends in IOException, which processJob reports through
            // onError.
            if (file != null && file.canRead()) {
                // Распознаем изображение по пути в файловой системе
                log.info("Recognize image from path: {}", file.getAbsolutePath());
                result = recognizer.a(file.getAbsolutePath());
                Map<DocAttribute, String> attrs = GarreTecMappings.mapAttributes(result, rawAttrConsumer);
                // Recognition counts as failed only when none of the returned field names is in
                // the mapping table; a result with only unknown fields still fails, though those
                // fields have already gone to rawAttrConsumer.
                if (attrs.isEmpty()) {
                    throw new IOException("Can't recognize image");
                }
            } else {
                throw new IOException("Image is null or can't be read");
            }
        } finally {
            // Session and recognizer are cleared before the result, in that order, on success and
            // on failure alike.
            releaseSession();
            if (result != null) {
                result.a();
            }
        }
        return null;
    }

    @Override
    public DeviceInfo.DeviceInfoBuilder getDeviceInfo() {
        // Cached only once a camera exists, so calls before init or after a failed lookup rebuild
        // an "n/a" builder each time; once cached, the builder is returned even if the camera is
        // later dropped.
        if (deviceInfo != null) {
            return deviceInfo;
        }
        DeviceInfo.DeviceInfoBuilder info = new DeviceInfo.DeviceInfoBuilder(new DeviceId(70, Factory.DESCRIPTION.getType()))
                .withPort("n/a")
                .withModel(webcam != null ? webcam.getName() : "n/a")
                .withInfo(webcam != null ? webcam.getViewSize().toString() : "n/a");
        if (webcam != null) {
            // Кэшируем, если сканер все таки подключен.
            deviceInfo = info;
        }
        return info;
    }

    @Override
    public DocScannerState getState() {
        return new DocScannerState(state);
    }

    private boolean ensureCameraOpen() {
        checkInitialized();
        // An open camera is reused. open() may also return false, which callers treat as a
        // failure, though state is not changed here in that case.
        if (webcam.isOpen()) {
            return true;
        }
        try {
            return webcam.open();
        } catch (WebcamException e) {
            log.error("Error when open scanner, update state to error and reinit scanner", e);
            // After an exception the camera is closed and nulled, so later captureImage calls
            // throw in checkInitialized until init runs again.
            state = -2;
            resetCamera();
            return false;
        }
    }

    private void checkInitialized() {
        if (webcam == null) {
            throw new IllegalStateException("Scanner is not initialized");
        }
    }

    private void resetCamera() {
        closeCamera();
        // Nulling the field lets openScanner search again instead of returning early.
        webcam = null;
    }

    private void closeCamera() {
        if (webcam != null) {
            try {
                // Close errors are only logged, so close() and resetCamera still finish.
                webcam.close();
            } catch (WebcamException e) {
                log.warn("Error when close scanner", e);
            }
        }
    }

    private void releaseSession() {
        if (session != null) {
            session.a();
        }
        // Fields are nulled whether or not they were set, so a second call finds nothing and does
        // nothing.
        session = null;
        if (recognizer != null) {
            recognizer.a();
        }
        recognizer = null;
    }

}
