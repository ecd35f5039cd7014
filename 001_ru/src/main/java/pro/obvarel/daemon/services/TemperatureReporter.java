/*
 * Reads the first thermal zone's sysfs value on each run and passes it through a per-instance
 * TemperatureFilter. A SensorTemp reading is stored only when the filter signals a significant
 * change.
 */
package pro.obvarel.daemon.services;

import java.io.File;
import java.io.IOException;

import pro.obvarel.model.point.status.SensorTemp;
import pro.obvarel.storage.StorageVisitor;
import ru.torteza.daemon.files.FileUtils2;

public class TemperatureReporter implements Runnable {

    private final StorageVisitor storage;
    private final File thermalFile = new File("/sys/class/thermal/thermal_zone0/temp");
    private final TemperatureFilter filter = new TemperatureFilter();

    public TemperatureReporter(StorageVisitor storage) {
        this.storage = storage;
    }

    @Override
    public void run() {
        if (thermalFile.canRead()) {
            try {
                String text = FileUtils2.readText(thermalFile).trim();

                // Only exactly five digits are accepted, so "45300" becomes 453. An unreadable
                // file, a read error or any other length is skipped silently.
                if (text.matches("\\d{5}")) {
                    int sample = Integer.parseInt(text) / 100;

                    if (filter.addSample(sample)) {
                        // The stored value is the current sample, not the window average.
                        storage.visit(new SensorTemp(0, sample));
                    }
                }
            } catch (IOException e) {
                // NOP
            }
        }
    }

}
