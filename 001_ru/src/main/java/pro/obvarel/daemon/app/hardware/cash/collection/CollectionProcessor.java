/*
 * Carries out a cash collection for one box. It finds the box store for the device class, collects
 * the chosen box's contents into a CashCollection and takes the next document number. It then
 * queues a printed report when a printer is configured and saves an encashment record under that
 * same number. An unknown device class or an out-of-range box number stops the process with
 * IllegalArgumentException before anything is collected.
 */
package pro.obvarel.daemon.app.hardware.cash.collection;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.app.sequence.SequenceStore;
import pro.obvarel.model.encashment.EncashmentDto;
import pro.obvarel.model2.cash.CashBoxItemDto;

import ru.ralriro.model.hardware.BoxId;
import ru.torteza.storage.cash.Box;
import ru.torteza.storage.cash.BoxGroup2;
import ru.torteza.storage.cash.CashCollection;
import ru.torteza.storage.cash.StoreRegistry;

public final class CollectionProcessor {

    private static Logger logger = LoggerFactory.getLogger(CollectionProcessor.class.getCanonicalName());

    /**
     * Обработка инкассации
     *
     * @param boxId  указание какого хранилища выполнить инкассацию
     * @param userId идентификатор пользователя, который выполнил инкассацию
     */
    public void process(BoxId boxId, Integer userId) {

        if (boxId == null) throw new IllegalArgumentException("BoxId is null");

        logger.info("Try to process collection: {}, user: {}", boxId, userId);

        // 1. Выгрузка данных из хранилища
        BoxGroup2 boxes = StoreRegistry.getDevices().get(boxId.getDeviceClass());
        if (boxes == null) {
            throw new IllegalArgumentException("Store for device class =" + boxId.getDeviceClass() + " is not found");
        }

        Box[] bs = boxes.getBoxes();

        // Box numbers are zero-based indices into the store's array: with 3 boxes, number 2
        // selects the last box and number 3 is rejected here.
        if (boxId.getBoxNumber() >= bs.length) {
            throw new IllegalArgumentException("Store contain " + bs.length + " boxes, but require: " + boxId);
        }

        Box selectedBox = boxes.getBoxes()[boxId.getBoxNumber()];
        CashCollection collection = selectedBox.collect();
        logger.info("Content: {}", collection);

        // 2. Получение следующего номера документа
        int nextDocNumber = SequenceStore.nextSequenceValue();
        logger.info("Next id: {}, date: {}", nextDocNumber, collection.getEmptyDate());

        // 3. Печать отчета
        if (Services.getPrinter() != null) {
            logger.info("Add print job to queue");
            Services.getPrinter().addJob(
                    new CollectionPrintJob(
                            boxId.getDeviceClass(),
                            boxId.getDeviceNumber(),
                            nextDocNumber,
                            collection
                    ));
        }

        // 4. Сохранение записи об инкассации
        EncashmentDto encashment = new EncashmentDto(
                nextDocNumber,
                userId,
                Collections.singletonList(
                        new CashBoxItemDto(boxId, collection.getCounts())
                )
        );

        logger.info("Encashment: {}", encashment);

        // The record lists this single box with the counts from the collection, and the userId is
        // kept as given, including null.
        Services.getStorage().save(encashment);

        logger.info("Done!\n");
    }


}
