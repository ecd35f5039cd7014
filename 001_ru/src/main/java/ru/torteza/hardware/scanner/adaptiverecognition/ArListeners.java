/*
 * Event listeners that init registers on the document reader device. Each one writes the event's
 * page, light, status, update part or device number to one shared static logger and changes no
 * state. Together they leave a log trace of connection, scan start, frame detection, image
 * capture, scan end and device updates while a job runs.
 */
package ru.torteza.hardware.scanner.adaptiverecognition;

import Pr22.Events.Connection;
import Pr22.Events.ConnectionEventArgs;
import Pr22.Events.DeviceUpdate;
import Pr22.Events.DocFrameFound;
import Pr22.Events.ImageEventArgs;
import Pr22.Events.ImageScanned;
import Pr22.Events.PageEventArgs;
import Pr22.Events.ScanFinished;
import Pr22.Events.ScanStarted;
import Pr22.Events.UpdateEventArgs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ArListeners {
    private final static Logger logger = LoggerFactory.getLogger("ru.torteza.hardware.scanner.ar.ArListeners.ArListeners");
    static class DocFrameFoundListener implements DocFrameFound {
        @Override
        public void onDocFrameFound(PageEventArgs e) {
            logger.info("onDocFrameFound::Page: {}", e.page);
        }
    }

    static class ScanStartListener implements ScanStarted {
        @Override
        public void onScanStart(PageEventArgs e) {
            logger.info("onScanStart::Page: {}", e.page);
        }
    }

    static class ScanFinishedListener implements ScanFinished {
        @Override
        public void onScanFinished(PageEventArgs e) {
            logger.info("onScanFinished::Page: {}, Status: {}", e.page, e.getStatus());
        }
    }

    static class ImageScannedListener implements ImageScanned {
        @Override
        public void onImageScanned(ImageEventArgs e) {
            logger.info("onImageScanned::Page: {}, Light: {}", e.page, e.light);
        }
    }

    static class DeviceUpdateListener implements DeviceUpdate {
        @Override
        public void onDeviceUpdate(UpdateEventArgs e) {
            // Only parts 1, 2, 4 and 5 produce a log line. Any other part value, including 3,
            // leaves the switch without output because there is no default branch.
            switch (e.part) {
                case 1:
                    logger.info("onDeviceUpdate::Reading calibration file from device");
                    break;
                case 2:
                    logger.info("onDeviceUpdate::Scanner firmware update");
                    break;
                case 4:
                    logger.info("onDeviceUpdate::RFID reader firmware update");
                    break;
                case 5:
                    // The last case needs no break, since nothing follows it in the switch.
                    logger.info("onDeviceUpdate::License update");
            }
        }
    }

    static class ConnectionListener implements Connection {
        @Override
        public void onConnection(ConnectionEventArgs e) {
            logger.info("Event:onConnection: {}", e.deviceNumber);
        }
    }
}
