package ru.torteza.updater5.client;

import java.io.File;
import java.util.function.Predicate;

import ru.torteza.updater5.model.UpdateItem;
import ru.torteza.updater5.model.UpdateList;

/**
 * Полная информация по одному запросу на обновления
 */
public final class UpdateJob {

    /**
     * May be null; the list is then fetched from the server on each pass.
     */
    private final UpdateList updateList;
    private final Transport transport;
    private final Predicate<UpdateItem> itemFilter;
    private final UpdateListener listener;
    private final File appDir; //рабочая папка
    private final File listDir; //папка для списка файлов
    private final File downloadDir; //папка для файлов обновлений

    /**
     * Basic constructor, список на обновление будет получен при выполнении задачи
     *
     * @param transport   transport
     * @param listener    listener
     * @param appDir      appDir
     * @param listDir     listDir
     * @param downloadDir downloadDir
     */
    public UpdateJob(Transport transport,
                     Predicate<UpdateItem> itemPredicate,
                     UpdateListener listener,
                     File appDir,
                     File listDir,
                     File downloadDir) {
        // A null list means the handler fetches it from the server.
        this(null, transport, itemPredicate, listener, appDir, listDir, downloadDir);
    }

    /**
     * Полный конструктор, в котором можно задать заранее готовый список обновлений
     *
     * @param updateList  updateList
     * @param transport   transport
     * @param listener    listener
     * @param appDir      appDir
     * @param listDir     listDir
     * @param downloadDir downloadDir
     */
    public UpdateJob(UpdateList updateList,
                     Transport transport,
                     Predicate<UpdateItem> itemFilter,
                     UpdateListener listener,
                     File appDir,
                     File listDir,
                     File downloadDir) {
        // updateList and itemFilter may be null. Transport and listener may not.
        if (transport == null) {
            throw new IllegalArgumentException("Transport is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("UpdateListener is null");
        }

        // Each folder must already exist and be a directory; nothing is created here.
        checkDir(appDir, "App");
        checkDir(listDir, "List");
        checkDir(downloadDir, "Download");

        this.updateList = updateList;
        this.transport = transport;
        this.itemFilter = itemFilter;
        this.listener = listener;
        this.appDir = appDir;
        this.listDir = listDir;
        this.downloadDir = downloadDir;
    }

    public UpdateList getUpdateList() {
        return updateList;
    }

    public Transport getTransport() {
        return transport;
    }

    public UpdateListener getListener() {
        return listener;
    }

    public File getAppDir() {
        return appDir;
    }

    public File getListDir() {
        return listDir;
    }

    /**
     * @return папка, куда скачиваются файлы
     */
    public File getDownloadDir() {
        return downloadDir;
    }

    public Predicate<UpdateItem> getItemFilter() {
        return itemFilter;
    }

    /**
     * Throws IllegalArgumentException for null, for a missing path and for a path that is not a
     * directory.
     */
    private static void checkDir(File dir, String type) {
        if (dir == null) {
            throw new IllegalArgumentException(type + " dir is null");
        }
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException(type + " dir is not directory");
        }
    }

    @Override
    public String toString() {
        return "UpdateJob{" +
                "updateList=" + updateList +
                ", transport=" + transport +
                ", itemPredicate=" + itemFilter +
                ", listener=" + listener +
                ", appDir=" + appDir +
                ", listDir=" + listDir +
                ", downloadDir=" + downloadDir +
                '}';
    }
}
