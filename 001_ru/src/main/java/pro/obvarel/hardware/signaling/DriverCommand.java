package pro.obvarel.hardware.signaling;

import java.io.IOException;

/**
 * Интерфейс задачи драйвера
 */

public interface DriverCommand {
    /**
     * Метод, вызываемый при исполнении задачи драйвером
     *
     * @throws IOException if any
     */
    void execute() throws IOException;
}
