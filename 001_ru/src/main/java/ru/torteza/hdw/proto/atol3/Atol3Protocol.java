/*
 * Implements the framed exchange with the device. Each request body starts with a one-byte command
 * code and is wrapped in a frame: start byte, length split into 7-bit parts, a rolling packet id,
 * the body and a checksum. Escaping is applied, and the frame is written through abstract
 * transport methods that subclasses supply. transceive ties buildPacket to receivePacket, which
 * keeps reading frames until one carries the awaited id. exec, requestTaskState and readAsyncData
 * build the bodies, parseAnswer turns the first answer byte into an error code or task state, and
 * execAndWait adds the waiting loop and the closing acknowledgement. packetCounter is the only
 * mutable state and is shared by every request on an instance.
 */
package ru.torteza.hdw.proto.atol3;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

import ru.torteza.hdw.proto.atol3.AsyncTaskResult.ErrorCode;
import ru.torteza.hdw.proto.atol3.AsyncTaskResult.TaskState;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.StartByteParser;
import ru.torteza.io.FrameParser;

/**
 * Протокол обмена Атол v.3.
 */
@SuppressWarnings("unused")
public abstract class Atol3Protocol {

    /**
     * Frame start and escape bytes; inside a frame each of them is sent as ESCAPE followed by the
     * matching ESCAPED_ value, see maskPacket and the unescaping loop in receivePacket.
     */
    private static final byte FRAME_START = ByteUtil.toByte(0xFE);
    private static final byte ESCAPE = ByteUtil.toByte(0xFD);
    private static final byte ESCAPED_FRAME_START = ByteUtil.toByte(0xEE);
    private static final byte ESCAPED_ESCAPE = ByteUtil.toByte(0xED);

    /**
     * First byte of a request body; CMD_EXEC, CMD_TASK_STATE and CMD_READ_ASYNC are the ones used
     * by the methods below.
     */
    private static final byte CMD_EXEC = ByteUtil.toByte(0xC1);
    private static final byte CMD_TASK_STATE = ByteUtil.toByte(0xC2);
    private static final byte CMD_ACK = ByteUtil.toByte(0xC3);
    private static final byte CMD_READ_ASYNC = ByteUtil.toByte(0xC4);
    private static final byte CMD_SPARE = ByteUtil.toByte(0xC5);
    /**
     * Packet id of frames the device sends on its own; execAndWait waits for it, while other reads
     * log such frames and skip them.
     */
    private static final byte ASYNC_DATA_ID = ByteUtil.toByte(0xF0);

    protected final Logger logger;

    /**
     * Last packet id handed out, advanced by nextPacketId for each built frame; it starts at 0, so
     * the first frame carries id 1.
     */
    private int packetCounter;

    public Atol3Protocol(Logger logger){
        this.logger = logger;
    }

    /**
     * Maps 0xA1..0xA8 onto TaskState by position; any other first byte throws.
     */
    private static TaskState parseTaskState(byte[] answer) {
        // Example: 0xA3 gives index 2, RESULT; the order of the TaskState constants must match the
        // byte values.
        int intState = ByteUtil.toUnsignedInt(answer[0]);
        if (intState < 0xA1 || intState >= 0xA9)
            throw new IllegalArgumentException("Wrong task state: " + ByteUtil.toHex(answer));
        return TaskState.values()[intState - 0xA1];
    }

    /**
     * A state byte 0xA1..0xA8 means success, and 0xB1..0xB4 map by position to error codes.
     * Anything else throws.
     */
    private static ErrorCode parseErrorCode(byte[] answer) {
        int intErrorCode = ByteUtil.toUnsignedInt(answer[0]);
        // State bytes 0xA1..0xA8 count as success; for 0xB1..0xB4 the offset 0xB0 skips SUCCESS at
        // index 0, so 0xB3 gives index 3, NOT_FOUND.
        if (intErrorCode >= 0xA1 && intErrorCode < 0xA9)
            return ErrorCode.SUCCESS;
        else
        if (intErrorCode >= 0xB1 && intErrorCode < 0xB5)
            return ErrorCode.values()[intErrorCode - 0xB0];
        else
            throw new IllegalArgumentException("Wrong answer: " + ByteUtil.toHex(answer));
    }

    private static boolean hasEscapeByte(byte[] data) {
        for (byte val : data)
            if (val == ESCAPE)
                return true;
        return false;
    }

    /**
     * Посылает команду на выполнение.
     * @param task задача для выполнения
     * @return результат с данными, если они есть
     * @throws IOException
     */
    public AsyncTaskResult exec(AsyncTask task) throws IOException {
        // Request body: command code, flag byte, task id, then the task's command bytes; a 2-byte
        // command gives a 5-byte body.
        byte[] request = new byte[3 + task.getCommand().length];
        request[0] = CMD_EXEC;
        request[1] = ByteUtil.toByte(task.getFlags());
        request[2] = ByteUtil.toByte(task.getId());
        System.arraycopy(task.getCommand(), 0, request, 3, task.getCommand().length);
        byte[] answer = transceive(request, task.getTimeout());
        return parseAnswer(answer, task.getId());
    }

    /**
     * Посылает команду на выполнение и ждет результат
     * @param task задача для выполнения
     * @return результат с данными, если они есть
     * @throws IOException
     */
    public AsyncTaskResult execAndWait(AsyncTask task) throws IOException {
        logger.debug("Exec task: {}", task);
        AsyncTaskResult result = exec(task);
        logger.debug("    Result: {}", result);
        // An error code from the device ends the call at once, with no waiting and no
        // acknowledgement.
        if (!ErrorCode.SUCCESS.equals(result.getErrorCode()))
            return result;
        // Only PENDING and IN_PROGRESS are non-final; for them no request is sent, and further
        // frames with the async data id are read and parsed until a final state arrives. WAITING
        // is final, so the loop also stops there without data.
        while (!result.getTaskState().isFinalState()) {
            try {
                logger.debug("Get task state");
                byte[] answer = receivePacket(null, ASYNC_DATA_ID);
                result = parseAnswer(answer, task.getId());
                logger.debug("    Result: {}", result);
            } catch (IOException e) {
                // Read failures are logged and rethrown with the task in the message; the loop has
                // no limit of its own, so it ends only on a final state or an exception.
                logger.error("Read state error[1] on task: " + task, e);
                throw new IOException("Read state error[1] on task: " + task, e);
            }
        }
        // RESULT, ERROR, STOPPED and ASYNC_RESULT need this step, which is made with
        // requestTaskState for the same id.
        if (result.getTaskState().isNeedAck()) {
            logger.debug("Send ack");
            AsyncTaskResult ack = requestTaskState(task.getId());
            logger.debug("Ack result: {}", ack);
            // Anything other than SUCCESS with the RESULT state is only logged; the caller still
            // gets the result from the loop.
            if (!ErrorCode.SUCCESS.equals(ack.getErrorCode()) || !TaskState.RESULT.equals(ack.getTaskState()))
                logger.error("Error on ack: {}", ack);
        }
        return result;
    }

    /**
     * Запрос информации о состоянии задачи
     * @param taskId идентификатор задачи
     * @return данные о состоянии задачи
     * @throws IOException при ошибке устройства
     */
    public AsyncTaskResult requestTaskState(int taskId) throws IOException {
        byte[] request = new byte[2];
        request[0] = CMD_TASK_STATE;
        request[1] = ByteUtil.toByte(taskId);
        // State requests use a fixed 3000 ms timeout rather than a task's timeout.
        byte[] answer = transceive(request, 3000);
        return parseAnswer(answer, taskId);
    }

    public byte[] readAsyncData() throws IOException {
        byte[] request = new byte[1];
        request[0] = CMD_READ_ASYNC;
        // Returns the raw answer body without parsing it.
        return transceive(request, 3000);
    }

    private AsyncTaskResult parseAnswer(byte[] answer, int taskId) {
        // An error byte short-circuits: that result carries only the code, with no state, id or
        // data.
        ErrorCode code = parseErrorCode(answer);
        if (!ErrorCode.SUCCESS.equals(code)) {
            return new AsyncTaskResult(code);
        }
        TaskState state = parseTaskState(answer);
        if (logger.isDebugEnabled())
            logger.debug("<|{}", ByteUtil.toHex(answer));
        logger.debug("{}", state);
        // PENDING, IN_PROGRESS and WAITING carry no data.
        if (!state.isHasAnswer())
            return new AsyncTaskResult(state, taskId);
        // ERROR and STOPPED have hasAnswer set but match none of the branches below, so they also
        // end with no data.
        if (TaskState.RESULT.equals(state)) {
            byte[] data = new byte[answer.length - 1];
            System.arraycopy(answer, 1, data, 0, data.length);
            return new AsyncTaskResult(state, taskId, data);
        } else if (TaskState.ASYNC_RESULT.equals(state)) {
            // ASYNC_RESULT: the second byte must equal this task's id, or an
            // IllegalArgumentException is thrown; the data starts after it.
            if (taskId != ByteUtil.toUnsignedInt(answer[1]))
                throw new IllegalArgumentException("Wrong task Id=" + taskId + "->" + ByteUtil.toHex(answer));
            byte[] data = new byte[answer.length - 2];
            System.arraycopy(answer, 2, data, 0, data.length);
            return new AsyncTaskResult(state, taskId, data);
        } else if (TaskState.ASYNC_ERROR.equals(state)){
            logger.error("Async error: {}", ByteUtil.toHex(answer));
            // ASYNC_ERROR also drops two leading bytes, without comparing the id.
            byte[] data = new byte[answer.length - 2];
            System.arraycopy(answer, 2, data, 0, data.length);
            return new AsyncTaskResult(state, taskId, data);
        } else
            return new AsyncTaskResult(state, taskId);
    }

    private byte[] transceive (byte[] data, int timeout) throws IOException {
        byte[] packet = buildPacket(data);
        logger.debug(">>{}", ByteUtil.toHex(packet));
        writeRaw(packet, timeout);
        // Masking never alters the first four bytes, so index 3 still holds the id from
        // nextPacketId.
        byte packetId = packet[3];
        try {
            return receivePacket(packet, packetId);
        } catch (IOException e) {
            logger.error("Read error[2] on request: " + ByteUtil.toHex(packet), e);
            throw new IOException("Read error[2] on request: " + ByteUtil.toHex(packet), e);
        }
    }

    private byte[] receivePacket(byte[] request, byte packetId) throws IOException {
        while (true) {
            // Each pass reads one frame; the header is used as four bytes: start, low length bits,
            // high length bits, packet id.
            final byte[] header = readUntil(new StartByteParser(FRAME_START, 4));
            if (logger.isDebugEnabled())
                logger.debug("Header: {}", ByteUtil.toHex(header));
            // The length is split into 7-bit parts as in buildPacket: header bytes 0x2C and 0x02
            // give 44 + (2 << 7) = 300 body bytes.
            final int dataSize = ByteUtil.toUnsignedInt(header[1]) + (ByteUtil.toUnsignedInt(header[2]) << 7);
            // Reads the body plus the trailing checksum byte; when escapes are present this falls
            // short, and the loop below reads the rest one byte at a time.
            byte[] preAnswer = readBytes(dataSize + 1);
            byte[] answer;
            // Without ESCAPE bytes, the raw bytes are already the body and checksum.
            if (!hasEscapeByte(preAnswer)) {
                answer = new byte[5 + dataSize];
                System.arraycopy(header, 0, answer, 0, header.length);
                System.arraycopy(preAnswer, 0, answer, 4, preAnswer.length);
            } else {
                List<Byte> data = new LinkedList<Byte>();
                boolean hasEscape = false;
                int offset = 0;
                // Collects unescaped bytes until dataSize + 1 are gathered; an ESCAPE at the end
                // of the first read is completed by the next single-byte read, and any following
                // byte other than the two escaped values throws.
                while (data.size() < dataSize + 1) {
                    byte val = offset < preAnswer.length ? preAnswer[offset] : readBytes(1)[0];
                    offset++;
                    if (hasEscape) {
                        if (val == ESCAPED_ESCAPE)
                            data.add(ESCAPE);
                        else if (val == ESCAPED_FRAME_START)
                            data.add(FRAME_START);
                        else
                            throw new IOException("Wrong masked combination: " + ByteUtil.toHex(preAnswer));
                        hasEscape = false;
                    } else {
                        if (val == ESCAPE)
                            hasEscape = true;
                        else
                            data.add(val);
                    }
                }

                // Rebuilds the same layout as the plain case: header, unescaped body and checksum,
                // 5 + dataSize bytes.
                answer = new byte[5 + dataSize];
                System.arraycopy(header, 0, answer, 0, header.length);
                System.arraycopy(ByteUtil.toPrimitiveArray(data), 0, answer, 4, dataSize + 1);
            }
            if (logger.isDebugEnabled())
                logger.debug("<<{}", ByteUtil.toHex(answer));
            // The checksum covers the packet id and body, dataSize + 1 bytes from index 3, and
            // must equal the last byte; start and length bytes are not included.
            int crc = Crc8.compute(answer, 3, answer.length - 4, 0xFF);
            if (crc != ByteUtil.toUnsignedInt(answer[answer.length - 1]))
                throw new IOException("Wrong crc in answer packet: " + ByteUtil.toHex(answer) +
                        ", calculated value: " + ByteUtil.formatHexInts(new int[]{crc}));
            // A frame with a zero body length is taken as the device rejecting the request.
            if (answer[1] == 0 && answer[2] == 0) {
                throw new IOException("Error in request packet: " + ByteUtil.toHex(request));
            }

            byte[] result = new byte[answer.length - 5];
            System.arraycopy(answer, 4, result, 0, result.length);

            // Only a matching id returns; async-data frames are logged and any other id is logged
            // as wrong, and in both cases the loop reads the next frame.
            if (answer[3] == packetId)
                return result;
            else if (answer[3] == ASYNC_DATA_ID) {
                logAsyncData(result);
            } else logger.error("Wrong packet ID in answer packet: {}, sended ID: {}",
                    ByteUtil.toHex(answer), ByteUtil.toHex(new byte[]{packetId}));
        }

    }

    private void logAsyncData(byte[] response) {
        logger.info("Async data: {}", ByteUtil.toHex(response));
    }

    /**
     * Escapes only from index 4 on, so the header stays as it is, while the checksum byte,
     * computed before masking, is escaped too.
     */
    private byte[] maskPacket(byte[] src){
        boolean escape = false;
        for (int i=4; i<src.length; i++){
            byte val = src[i];
            if(val == FRAME_START || val == ESCAPE){
                escape = true;
                break;
            }
        }
        // With nothing to escape, the built array is returned as it is.
        if (! escape) {
            return src;
        }

        if (logger.isDebugEnabled())
            logger.debug(">|{}", ByteUtil.toHex(src));
        List<Byte> arr = new LinkedList<Byte>();
        for (int i=0; i<4; i++)
            arr.add(src[i]);
        // Each FE becomes FD EE and each FD becomes FD ED, so the frame grows by one byte per
        // escaped value.
        for (int i=4; i<src.length; i++){
            byte val = src[i];
            if(val == FRAME_START){
                arr.add(ESCAPE);
                arr.add(ESCAPED_FRAME_START);
            } else if (val == ESCAPE) {
                arr.add(ESCAPE);
                arr.add(ESCAPED_ESCAPE);
            }
            else arr.add(val);
        }
        return ByteUtil.toPrimitiveArray(arr);
    }

    private byte[] buildPacket(byte[] data) {
        // Frame layout before masking: start, length & 127, length >> 7, packet id, body,
        // checksum; a one-byte body gives 6 bytes.
        byte[] res = new byte[5 + data.length];
        res[0] = FRAME_START;
        // Example: a 300-byte body gives 300 & 127 = 44 and 300 >> 7 = 2.
        res[1] = ByteUtil.toByte(data.length & 127);
        res[2] = ByteUtil.toByte(data.length >> 7);
        res[3] = nextPacketId();
        System.arraycopy(data, 0, res, 4, data.length);
        // Checksum with initial value 0xFF over the id and body, the same range receivePacket
        // checks.
        res[res.length - 1] = ByteUtil.toByte(Crc8.compute(res, 3, res.length - 4, 0xFF));
        return maskPacket(res);
    }

    private byte nextPacketId() {
        // Cycles 1, 2, ..., 199, 0, 1; ids stay below 200, so they never equal the async data id
        // 0xF0 or the start and escape bytes.
        packetCounter = (packetCounter + 1) % 200;
        return ByteUtil.toByte(packetCounter);
    }

    /**
     * Transport hooks: receivePacket indexes what readUntil and readBytes return, so readBytes is
     * expected to deliver the requested count; open, close, reopen and shutdown do nothing unless
     * overridden.
     */
    protected abstract void writeRaw(byte[] bytes, int writeTimeout) throws IOException;
    protected abstract byte[] readUntil(FrameParser delimiter) throws IOException;
    protected abstract byte[] readBytes(int count) throws IOException;
    public void open() throws IOException {}
    public void close() {}
    public void reopen() throws IOException {}
    public void shutdown() {}
}
