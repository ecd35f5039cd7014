package ru.torteza.locker2.ledsi.protocol;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.base.ConnectorHolder;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

/**
 * Используется для работы с платами управления по протоколу ЛЕДСИ.
 */
public class LedsiApi extends ConnectorHolder<LedsiTransport> {

    /**
     * The logger is shared with the transport, so exchange traces and status changes land under
     * one logger name.
     */
    private final static Logger log = LoggerFactory.getLogger("ru.torteza.locker2.ledsi.api.Api");

    /**
     * Lines per board: a status answer holds lineCount switch bytes followed by lineCount sensor
     * bytes.
     */
    private final int lineCount;

    /**
     * Кеш состояний контроллеров для журнирования изменений.
     */
    private Map<Integer, ControllerStatus> lastStatuses = new HashMap<>();

    public LedsiApi(SerialPort port, int lineCount, int delay) {
        // The transport rejects a delay outside 50..750 ms with IllegalArgumentException.
        super(new LedsiTransport(port, delay, log), log);
        this.lineCount = lineCount;
    }

    /**
     * Проверить соединение с контроллерами
     * @return true, если соединение установлено, иначе false
     */
    public boolean isConnected() {
        return connector.flushPort();
    }

    /**
     * Получает данные версии контроллера
     * @param board номер платы (0..31)
     * @return Данные версии контроллера
     * @throws IOException при ошибке обмена или неверном коде ответа
     */
    public ControllerState2 getControllerInfo(int board) throws IOException {
        RawAnswer r = connector.transact(board, 55, null);
        if (!r.isSuccess()) {
            throw new IOException("Wrong answer code");
        }
        // Bytes 0..1 and 2..3 become "major.minor" strings, e.g. 0x01 0x02 gives "1.2"; bytes from
        // index 6 on are kept as hex.
        ControllerState2 cs = new ControllerState2(
                String.format("%d.%d", ByteUtil.toUnsignedInt(r.getData()[0]), ByteUtil.toUnsignedInt(r.getData()[1])),
                String.format("%d.%d", ByteUtil.toUnsignedInt(r.getData()[2]), ByteUtil.toUnsignedInt(r.getData()[3])),
                String.format("%d", ByteUtil.toUnsignedInt(r.getData()[4])*256+ByteUtil.toUnsignedInt(r.getData()[5])),
                ByteUtil.toHex(ByteUtil.copyFrom(r.getData(), 6))
        );
        log.info("ControllerInfo: {}", cs);
        return cs;
    }

    /**
     * Получает состояние выключателей и концевиков контроллера
     * @param board номер платы (0..31)
     * @return Состояние выключателей и концевиков
     * @throws IOException при ошибке обмена или неверном коде ответа
     */

    public ControllerStatus getStatus(int board) throws IOException {
        RawAnswer r = connector.transact(board, 56, null);
        if (!r.isSuccess()) {
            throw new IOException("Wrong answer code");
        }
        // The answer data must hold at least 2 * lineCount bytes, or decodeFlags throws
        // ArrayIndexOutOfBoundsException.
        ControllerStatus cs = new ControllerStatus(
                decodeFlags(r.getData(), 0, lineCount),
                decodeFlags(r.getData(), lineCount, lineCount)
        );
        // The first poll of a board finds no cached entry, so it is always logged and stored.
        if (!cs.equals(lastStatuses.get(board))) {
            log.info("Status: {}-> {}", board, cs);
            lastStatuses.put(board, cs);
        }
        return cs;
    }

    /**
     * Включает выключатели / ключи управления дверьми устройства
     * @param board номер платы (0..31)
     * @return true в случае успешного выполнения, иначе false
     * @throws IOException при ошибке обмена
     */
    public boolean setSwitches(int board, SwitchSet switches) throws IOException {
        // One byte per line: 0xFF switches the line on and 0 leaves it off. Numbers outside
        // 0..lineCount-1 are ignored. The frame has 64 payload bytes, so lineCount above 64 makes
        // the request fail.
        byte[] data = new byte[lineCount];
        for (int i = 0; i < lineCount; i++) {
            data[i] = (switches.containsNumber(i)) ? (byte) 0xFF : 0;
        }
        // A non-success code gives false here, while the getters throw IOException.
        return connector.transact(board, 57, data).isSuccess();
    }

    /**
     * A zero byte means the flag is set, and any other value clears it, e.g. {0x00, 0xFF} gives
     * [true, false].
     */
    private static boolean[] decodeFlags(byte[] data, int offset, int len) {
        boolean[] result = new boolean[len];
        for (int i = 0; i < len; i++) {
            if (data[offset + i] == 0) {
                result[i] = true;
            }
        }
        return result;
    }
}
