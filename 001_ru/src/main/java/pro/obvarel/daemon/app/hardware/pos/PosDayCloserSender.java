/*
 * Terminal result callback that turns a business-day close result into a device document and hands
 * it to the offline packet storage visitor. The document is tagged with the POS device's class,
 * number and type, so each close result yields a document, successful or not.
 */
package pro.obvarel.daemon.app.hardware.pos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.model.sale.PointDeviceDocumentDto;
import pro.obvarel.storage.StorageVisitor;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.pos.PosDevice;
import ru.torteza.pos.PosTerminal;

public class PosDayCloserSender implements PosTerminal.ResultCallback {
    private static final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.hardware.pos.DayCloserSender");

    private final PosDevice tortezaPos;
    private final StorageVisitor offlinePacketStorage;

    public PosDayCloserSender(PosDevice tortezaPos,
                              StorageVisitor offlinePacketStorage) {
        if (tortezaPos == null) throw new IllegalArgumentException("TortezaPos is null");
        if (offlinePacketStorage == null) throw new IllegalArgumentException("OfflinePacketStorage is null");
        this.tortezaPos = tortezaPos;
        this.offlinePacketStorage = offlinePacketStorage;
    }

    @Override
    public void onResult(PosTerminal.TerminalResult result) {
        logger.info("Business day close: {}", result);
        DeviceId posDevice = tortezaPos.getDeviceId();
        // Null or blank document text is replaced with a fixed error string. isBlank also treats
        // text made only of whitespace as missing.
        offlinePacketStorage.visit(
                new PointDeviceDocumentDto(posDevice.getDeviceClass(), posDevice.getNumber(), posDevice.getType(),
                        result.getDoc() != null && !result.getDoc().isBlank() ? result.getDoc() : "Error on close day")
        );
    }
}
