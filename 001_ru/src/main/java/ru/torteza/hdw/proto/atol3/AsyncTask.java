/*
 * Holds one command for the device's asynchronous task queue: an id, the raw command bytes, three
 * behaviour switches and an exchange timeout. Atol3Protocol.exec reads the id, the packed flag
 * byte and the command to build a request, and hands the timeout to the transport write.
 */
package ru.torteza.hdw.proto.atol3;

import ru.torteza.io.ByteUtil;

/** Описание асинхронной задачи */
public class AsyncTask {

    private final int taskId;
    private final byte[] command;
    private final boolean needResult;
    private final boolean ignoreError;
    private final boolean waitAsyncData;
    private final int timeout;

    public AsyncTask(int taskId, byte[] command, boolean needResult, boolean ignoreError,
                     boolean waitAsyncData, int timeout) {
        // The id is sent as a single request byte, so values outside 0..223 (0xDF) are rejected
        // here, before any exchange.
        if (taskId < 0 || taskId > 223)
            throw new IllegalArgumentException("Task ID must be in range [0x00..0xDF], " +
                    "but has value=" + ByteUtil.formatHexInts(new int[]{taskId}));
        this.taskId = taskId;
        this.command = command;
        this.needResult = needResult;
        this.ignoreError = ignoreError;
        this.waitAsyncData = waitAsyncData;
        this.timeout = timeout;
    }

    /**
     * Возвращает идентификатор задачи
     * @return целочисленный идентификатор
     */
    public int getId() {
        return taskId;
    }

    /**
     * Возвращает команду протокола.
     * @return массив байт, составляющий команду протокола
     */
    public byte[] getCommand() {
        return command;
    }

    /**
     * Packs the switches into one byte as bit 0, bit 1 and bit 2; needResult plus waitAsyncData
     * gives 0x01 + 0x04 = 5.
     */
    int getFlags() {
        return (needResult ? 0x01 : 0) + (ignoreError ? 0x02 : 0) + (waitAsyncData ? 0x04 : 0);
    }

    /**
     * Возвращает время ожидания для обмена с устройством.
     * @return значение времени в мсек
     */
    public int getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return "AsyncTask{" +
                "id=" + taskId +
                ", cmd=" + ByteUtil.toHex(command) +
                ", needResult=" + needResult +
                ", ignoreError=" + ignoreError +
                ", waitAsyncData=" + waitAsyncData +
                ", timeout=" + timeout +
                '}';
    }
}
