package pro.obvarel.daemon.app.cmd;

import java.awt.AWTError;
import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.command.CommandDto;
import pro.obvarel.storage.StorageVisitor;

import ru.torteza.daemon.files.FileUtils2;

/**
 * Command 21, screenshot request: the screen is captured as png and uploaded as the command file.
 */
class ScreenshotUploadCmdHandler extends BaseCmdHandler {

    public ScreenshotUploadCmdHandler(StorageVisitor client) {
        super(client);
    }

    @Override
    protected void process(CommandDto command) {
        File png = FileUtils2.getFile("data/upload", "screen-" + command.getId() + ".png");
        try {
            BufferedImage image = new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
            ImageIO.write(image, "png", png);
            uploadFile(command, png);
        } catch (AWTException | AWTError | NoClassDefFoundError | IOException | ObvarelServiceException | RuntimeException e) {
            // Without a screen: AWTException when headless; as the daemon runs (java.awt.headless=false) AWTError,
            // or NoClassDefFoundError once an earlier AWT call (PcInfoCollector at start) met that AWTError.
            failWithException(command, e);
        } finally {
            png.delete();
        }
    }
}
