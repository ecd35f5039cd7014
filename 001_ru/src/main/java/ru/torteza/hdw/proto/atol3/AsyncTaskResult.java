package ru.torteza.hdw.proto.atol3;

import ru.torteza.io.ByteUtil;

/** Результат выполнения асинхронной задачи */
public class AsyncTaskResult {

    /**
     * Коды результатов выполнения запроса
     */
    public static enum ErrorCode {
        /** Выполнено успешно */
        SUCCESS,

        /** 0xB1 - Переполнение очереди */
        OVERFLOW,

        /** 0xB2 - Задача уже существует */
        ALREADY_EXIST,

        /** 0xB3 - Не найдена задача */
        NOT_FOUND,

        /** 0xB4 - Неверное значение данных в команде */
        ILLEGAL_VALUE
    }

    /**
     * Коды состояния задачи.
     * Имеют два уровня вложенности.
     * Старший ниббл используется для определения принадлежности ответа к типу действия на запрос.
     * Нижний ниббл используется как код состояния в рамках заданного типа действий.
     */
    public static enum TaskState {
        /** 0xA1 - Ожидание в очереди исполнения */
        PENDING(false, false, false),

        /** 0xA2 - Исполняется */
        IN_PROGRESS(false, false, false),

        /** 0xA3 - Готов в кэше, необходимо получить данные */
        RESULT(true, true, true),

        /** 0xA4 - В кэше записана ошибка */
        ERROR(true, true, true),

        /** 0xA5 - Остановлена оператором */
        STOPPED(true, true, true),

        /** 0xA6 - Ответ на запрос о состоянии */
        ASYNC_RESULT(true, true, true),

        /** 0xA7 - Ответ на запрос о состоянии (ошибка) */
        ASYNC_ERROR(true, true, false),

        /** 0xA8 - Задача передана на исполнение */
        WAITING(false, true, false);

        /**
         * Flags per state: hasAnswer means the reply may carry data, finalState ends the wait loop
         * in execAndWait, and needAck makes execAndWait send a state request afterwards.
         * Declaration order is part of the wire mapping: Atol3Protocol takes values()[code -
         * 0xA1], so 0xA3 yields RESULT.
         */
        private final boolean hasAnswer;
        private final boolean finalState;
        private final boolean needAck;

        private TaskState(boolean hasAnswer, boolean finalState, boolean needAck){
            this.hasAnswer = hasAnswer;
            this.finalState = finalState;
            this.needAck = needAck;
        }

        public boolean isHasAnswer() {
            return hasAnswer;
        }

        public boolean isFinalState() {
            return finalState;
        }

        public boolean isNeedAck() {
            return needAck;
        }
    }

    /**
     * ErrorCode is positional in the same way. Codes map by values()[code - 0xB0], so SUCCESS must
     * stay first, and 0xB2 yields ALREADY_EXIST.
     */
    private final ErrorCode errorCode;
    private final TaskState taskState;
    private final Integer taskId;
    private final Integer additionalState;
    private final byte[] data;

    /**
     * Error-only result: state, task id, additional state and data are all null.
     */
    public AsyncTaskResult(ErrorCode code) {
        this(code, null, null, null, null);
    }

    public AsyncTaskResult(TaskState state, int taskId) {
        this(ErrorCode.SUCCESS, state, taskId, null, null);
    }

    public AsyncTaskResult(TaskState state, int taskId, byte[] data) {
        this(ErrorCode.SUCCESS, state, taskId, null, data);
    }

    /**
     * Arguments are kept as given. The data array is stored and returned by reference, not copied.
     */
    public AsyncTaskResult(ErrorCode errorCode, TaskState taskState, Integer taskId,
                           Integer additionalState, byte[] data) {
        this.errorCode = errorCode;
        this.taskState = taskState;
        this.taskId = taskId;
        this.additionalState = additionalState;
        this.data = data;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public TaskState getTaskState() {
        return taskState;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AsyncTaskResult{" +
                "errorCode=" + errorCode +
                ", taskState=" + taskState +
                ", taskId=" + taskId +
                ", additionalState=" + additionalState +
                ", data=" + ByteUtil.toHex(data) +
                '}';
    }
}
