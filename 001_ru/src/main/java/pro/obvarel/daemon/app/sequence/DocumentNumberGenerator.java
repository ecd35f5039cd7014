/*
 * Builds numeric document ids from a leading 1, the point id, the date, the hour and a four-digit
 * counter kept in a file. The counter is loaded lazily on the first call. After each id it is
 * advanced, wrapped from 9999 back to 1 and written back, so numbering resumes after a restart.
 */
package pro.obvarel.daemon.app.sequence;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.function.Supplier;

import ru.torteza.daemon.files.FileUtils2;

public final class DocumentNumberGenerator {
    private final File file;
    private final Supplier<Integer> pointIdSupplier;

    private Integer counter;

    public DocumentNumberGenerator(File file,
                                   Supplier<Integer> pointIdSupplier) {
        if (file == null) throw new IllegalArgumentException("File is null");
        if (pointIdSupplier == null) throw new IllegalArgumentException("pointIdSupplier is null");
        this.file = file;
        this.pointIdSupplier = pointIdSupplier;
    }

    public synchronized long nextId() {
        if (counter == null) counter = loadCounter();
        LocalDate date = LocalDate.now();
        LocalTime time = LocalTime.now();
        // After the leading 1, the fields are zero-padded to 4, 2, 2, 2, 2 and 4 digits, giving 17
        // digits, which fits in a long. A point id above 9999 widens the string.
        String strId = String.format("1%04d%02d%02d%02d%02d%04d",
                pointIdSupplier.get(), date.getYear() - 2000, date.getMonth().getValue(), date.getDayOfMonth(),
                time.getHour(), counter);
        long res = Long.parseLong(strId);
        counter++;
        if (counter > 9999) counter = 1;
        saveCounter();
        return res;
    }

    private int loadCounter() {
        try {
            if (!file.canRead()) return 1;
            int i = Integer.parseInt(FileUtils2.readText(file).trim());
            if (i <= 0 || i > 9999) i = 1;
            return i;
        } catch (IOException | NumberFormatException e) {
            return 1;
        }
    }

    private void saveCounter() {
        try {
            FileUtils2.writeText(file, Integer.toString(counter), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // ignore
        }
    }
}
