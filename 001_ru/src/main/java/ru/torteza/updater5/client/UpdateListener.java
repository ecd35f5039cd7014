package ru.torteza.updater5.client;

import java.io.File;
import java.util.Set;

import ru.torteza.updater5.model.UpdateList;

/**
 * События, которые происходят в результате загрузки обновления
 */
public interface UpdateListener {

    /**
     * Задача поставлена в очередь
     */
    void onQueued();

    /**
     * Начало выполнения задачи: опрос серверов и проверка обновлений
     */
    void onStart();

    /**
     * Получен список файлов на обновление
     * @param updateList список файлов
     */
    void onListReceived(UpdateList updateList);

    /**
     * Обновление успешно загружено
     *
     * @param needTryAgain нужно повторно запустить задачу
     * @param removeFiles список файлов для удаления
     */
    void onFinished(boolean needTryAgain, Set<File> removeFiles);

    /**
     * UpdateHandler calls either this or onFinished for a job. It passes IOException,
     * TransportException, HandlerException, or a plain Exception for a checksum failure.
     */
    void onError(Exception exception);
}
