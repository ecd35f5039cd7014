package ru.torteza.hdw.dev.printer.pos;

import java.io.IOException;

/**
 * Extended printer api to retrieve some printer's internal statistics
 */
public interface PosPrinterStatistics {

    /**
     * Values are logged as is before and after each print job. An IOException here propagates out
     * of print.
     */
    String getPaperLength() throws IOException;

    String getCutsNumber() throws IOException;

    String getRetracting() throws IOException;

    String getPowerUp() throws IOException;

}
