/*
 * Starts document recognition on the scanner from a web request and answers SUCCESS once the task
 * is started. The scan outcome arrives later through DocScannerListener. On a result, the page and
 * face images are written as PNG files into a fixed temporary directory. Their absolute paths (or
 * null) are then sent, with the MRZ and page data, to the success WebSocket path. On an error, a
 * null payload goes to the error path. Only the recognize URL is handled here.
 */
package pro.obvarel.daemon.web.core.docreader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.WebSocketMessage;
import pro.obvarel.daemon.webserver.WebSocketPath;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;

import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.daemon.files.FileUtils2;
import ru.torteza.hardware.scanner.DocScanner2;
import ru.torteza.hardware.scanner.DocScannerResult;
import ru.torteza.hardware.scanner.DocScannerTask;
import ru.torteza.hardware.scanner.ScannerListener;

public class DocumentReaderHandler extends AbstractWebHandler {
    private static final Logger log = LoggerFactory.getLogger("pro.obvarel.daemon.web.core.docreader.DocumentReaderHandler");

    private final DocScanner2 scanner;

    public DocumentReaderHandler(WebServer webServer, DocScanner2 scanner) {
        super(webServer);
        if (scanner == null) {
            throw new IllegalArgumentException("TortezaDocScanner is null");
        }
        this.scanner = scanner;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public WebResponse handle(RequestData requestData, String requestBody) throws HandlerException {
        try {
            log.info("{}", "------------------------------------------------------------------------------------");
            String url = requestData.getUrl();
            if ("/obvarel/local/reader/recognize".equals(url)) {
                log.info("Try to recognize passport");
                // Any parsing or scanner failure in this block is turned into a HandlerException
                // by the catch below.
                RecognizeRequest request = gson.fromJson(requestBody, RecognizeRequest.class);
                log.info("Request: {}", request);
                scanner.startTask(new DocScannerTask(
                                request.getDocumentType(),
                                request.getCountryCode(),
                                new DocScannerListener())
                );
            } else {
                return WebResponse.HANDLER_MISSING;
            }
        } catch (Throwable t) {
            throw new HandlerException(t);
        }

        // This is reached only on the recognize path. It confirms that startTask returned, not
        // that recognition succeeded.
        return WebResponse.SUCCESS;
    }

    private class DocScannerListener implements ScannerListener {

        @Override
        public void onResult(DocScannerResult result) {
            log.info("Recognize result: {}", result);
            // The file names are fixed, so each result overwrites the files of the previous scan.
            File pageImage = FileUtils2.getFile("data/doc-reader-tmp/", "page.png");
            if (!saveImage(pageImage, result.getPageImage())) {
                // An absent or unsaved image becomes a null path in the result, not a stale file.
                pageImage = null;
            }
            File faceImage = FileUtils2.getFile("data/doc-reader-tmp/", "face.png");
            if (!saveImage(faceImage, result.getFaceImage())) {
                faceImage = null;
            }
            webServer.enqueue(new WebSocketMessage(
                    new WebSocketPath("/obvarel/local/reader/recognize/success"),
                    new RecognizeResult(
                            result.getMrzData(),
                            result.getPageData(),
                            pageImage != null ? pageImage.getAbsolutePath() : null,
                            faceImage != null ? faceImage.getAbsolutePath() : null
                    )
            ));
        }

        @Override
        public void onError() {
            log.info("Recognize error");
            // The error message carries no payload, so clients only learn that recognition failed.
            webServer.enqueue(new WebSocketMessage(
                    new WebSocketPath("/obvarel/local/reader/recognize/error"),
                    null
            ));
        }

    }

    /**
     * Deletes the target first, so an old image never survives when the new one is null or cannot
     * be written. Returns true once ImageIO.write returns without an IOException.
     */
    private static boolean saveImage(File target, BufferedImage image) {
        target.delete();
        if (image != null) {
            log.info("Try to store image to: {}", target);
            try {
                ImageIO.write(image, "png", target);
                return true;
            } catch (IOException e) {
                log.error("Error on save image", e);
                // The IOException is logged and reported but not rethrown, so a failed save only
                // nulls that one path and the result is still sent.
                ErrorTracker.logException(e);
            }
        } else {
            log.info("Image is null, skip");
        }
        return false;
    }
}
