/*
 * Gathers a one-off description of the host's hardware and software and hands it to the storage
 * visitor. run first collects the display mode of each screen, tolerating any failure there. It
 * then builds a SystemInfo from the OS bean, equipment lookups and disk and memory sizes. Finally
 * it reports the daemon's build version as a separate SoftwareVersion. The static helpers read the
 * distribution name from release files and clamp string lengths.
 */
package pro.obvarel.daemon.services;

import com.sun.management.OperatingSystemMXBean;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.BuildInfo;
import pro.obvarel.model.point.info.DisplayInfo;
import pro.obvarel.model.point.info.SoftwareVersion;
import pro.obvarel.model.point.info.SystemInfo;
import pro.obvarel.platform.equipment.ObvarelEquipment;
import pro.obvarel.storage.StorageVisitor;
import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.daemon.files.FileUtils2;

public class PcInfoCollector implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.services.PcInfoCollector");
    private final StorageVisitor storage;

    public PcInfoCollector(StorageVisitor storage) {
        if (storage == null) {
            throw new IllegalArgumentException("OfflinePacketStorage is null");
        }
        this.storage = storage;
    }

    @Override
    public void run() {
        logger.info("Start to collect data");

        // The cast to the com.sun extension is what exposes total physical memory size.
        OperatingSystemMXBean mxBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        List<DisplayInfo> displays = new LinkedList<>();

        // Any Throwable from the graphics stack, as on a headless host, is logged and leaves the
        // display list holding whatever screens were added before the failure.
        try {
            int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
            GraphicsDevice[] devices = GraphicsEnvironment
                    .getLocalGraphicsEnvironment()
                    .getScreenDevices();

            for (GraphicsDevice device : devices) {
                DisplayMode dm = device.getDisplayMode();
                int diagonal = 0;

                // Pixels divided by dots per inch give inches. At 96 dpi, 1920x1080 gives 20 by
                // 11.25 inches, a diagonal of about 22.95, truncated to 22. A resolution of 0
                // keeps the diagonal at 0 instead of dividing by zero.
                if (screenResolution != 0) {
                    double heightInches = dm.getHeight() * 1.0 / screenResolution;
                    double widthInches = dm.getWidth() * 1.0 / screenResolution;
                    diagonal = (int) Math.sqrt(heightInches * heightInches + widthInches * widthInches);
                }

                displays.add(new DisplayInfo(device.getIDstring(), dm.getWidth(), dm.getHeight(), dm.getBitDepth(), diagonal, dm.getRefreshRate()));
            }
        } catch (Throwable e) {
            ErrorTracker.logException(e);
        }

        // Byte counts are divided by 1024 twice to get mebibytes before the int cast. Motherboard
        // name and serial are cut to 64 characters.
        SystemInfo info = new SystemInfo(
                getDistroName(),
                mxBean.getVersion(),
                ObvarelEquipment.getComponentValue(ObvarelEquipment.Component.CPU_NAME),
                mxBean.getAvailableProcessors(),
                truncate(ObvarelEquipment.getComponentValue(ObvarelEquipment.Component.MOTHERBOARD_NAME), 64),
                truncate(ObvarelEquipment.getComponentValue(ObvarelEquipment.Component.MOTHERBOARD_SERIAL), 64),
                (int) (FileUtils2.getWorkDir().getUsableSpace() / 1024 / 1024),
                (int) (mxBean.getTotalPhysicalMemorySize() / 1024 / 1024),
                displays
        );

        logger.info("System info: {}", info);
        storage.visit(info);

        // Sent after SystemInfo as a separate storage entry and carries the running Java version.
        SoftwareVersion sv = new SoftwareVersion(0, BuildInfo.getVersion(), BuildInfo.getRevision(), BuildInfo.getBuildDate(), System.getProperty("java.version"), null);
        logger.info("Daemon software version: {}", sv);
        storage.visit(sv);

        logger.info("Done");
    }

    /**
     * Reads the Fedora release file as plain text first. Only if that read throws does it load the
     * LSB file as properties and join DISTRIB_ID and DISTRIB_RELEASE with a space. If both reads
     * fail, the result is "n/a".
     */
    static String getDistroName() {
        String distro = "n/a";

        try {
            File fedoraFile = new File("/etc/fedora-release");
            distro = FileUtils2.readText(fedoraFile);
        } catch (IOException e) {
            try {
                File lsbFile = new File("/etc/lsb-release");
                Properties props = FileUtils2.loadProperties(lsbFile);
                distro = props.getProperty("DISTRIB_ID") + " " + props.getProperty("DISTRIB_RELEASE");
            } catch (IOException ex) {
                // NOP
            }
        }

        return cleanDistroName(distro);
    }

    /**
     * The first trim drops a trailing newline from the file. The greedy pattern removes everything
     * from the first "(" to the last ")" on a line, and the second trim drops the space left
     * behind, so "Distro 1 (Code)" becomes "Distro 1". The result is capped at 20 characters.
     */
    static String cleanDistroName(String name) {
        name = name.trim().replaceAll("(\\(.*\\))", "").trim();
        return name.length() < 20 ? name : name.substring(0, 20);
    }

    /**
     * Null passes through, and a string shorter than the limit is returned as is. Otherwise the
     * first length characters are kept, so a 70-character serial becomes 64.
     */
    static String truncate(String src, int length) {
        if (src == null) {
            return null;
        }

        if (src.length() < length) {
            return src;
        }

        return src.substring(0, length);
    }

}
