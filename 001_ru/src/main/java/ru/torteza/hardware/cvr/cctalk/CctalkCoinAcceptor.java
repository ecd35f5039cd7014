/*
 * Drives a ccTalk coin acceptor on a serial port from one polling loop. Each pass rediscovers the
 * device when needed, reads the status and the buffered credit events, switches coin acceptance
 * when the enabled flag changes, rewrites the enable mask when accepted denominations change, and
 * resets errors. initDevice builds two maps from the coin ids the device reports: id to
 * denomination, which credits incoming coins, and denomination to bit mask, which enables coins.
 * An IOException anywhere in a pass closes the protocol and forces rediscovery on the next pass.
 */
package ru.torteza.hardware.cvr.cctalk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.dev.cashacc.CashInOperation;
import ru.torteza.hdw.dev.cpd.SimpleCashInfo;
import ru.torteza.hdw.dev.cpd.cash.CashAcceptorDriverBase;
import ru.torteza.hdw.proto.cctalk.credit.BufferedCredit;
import ru.torteza.hdw.proto.cctalk.credit.CcTalkCreditDevice;
import ru.torteza.hdw.proto.cctalk.credit.CreditEvent;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class CctalkCoinAcceptor extends CashAcceptorDriverBase {
  private final CcTalkCreditDevice protocol;
  /**
   * Filled by initDevice. An id may map to null when parseAltDenomination yields no denomination
   * for it.
   */
  private final HashMap<Integer, Denomination> denominationsById = new HashMap<>();
  /**
   * Each value has bit (id - 1) set for every coin id of that denomination, e.g. ids 3 and 5 give
   * 0b10100 = 0x14.
   */
  private final Map<Denomination, Integer> denominationMasks = new HashMap<>();
  private final Logger logger;
  /**
   * Event counter last seen in the device buffer. It is null until the first read and is kept
   * across rediscovery, so only events after it are credited.
   */
  private Integer lastEventCounter;


  public CctalkCoinAcceptor(SerialPort port, Serializator serializator, Logger log) {
    super(new DeviceId(4, Factory.DESCRIPTION.getType()), port, serializator, log);
    protocol = new CcTalkCreditDevice(port, log);
    logger = log;
  }

  @Override
  protected int getBoxType() {
    return 1000;
  }

  @Override
  protected void work() throws InterruptedException {
    boolean doDiscover = true;
    // Starts as null, so the first pass always runs either the enable or the disable branch.
    Boolean enabled = null;
    int lastStatusCode = -1;
    while (!Thread.currentThread().isInterrupted()) {
      try {
        //Открыли порт и читаем дополнительные данные.
        if (doDiscover) {
          initDevice();
          doDiscover = false;
        }

        //Читаем событие
        if (lastEventCounter == null) {
          logger.info("Last event is not set, read data");
          BufferedCredit state = protocol.readBufferedCredit();
          lastEventCounter = state.getEventsCount();
          logger.info("Last event: {}", lastEventCounter);
        }

        //Читаем состояние
        int status = protocol.readCounter();
        // Only a change of status is logged and mapped: 0 and 2 set device statuses, and other
        // values are only logged.
        if (status != lastStatusCode) {
          logger.info("State: {}, {}", protocol.describeState(status), status);
          lastStatusCode = status;

          //TODO: перевести ошибку
          if (status == 0) {
            updateStatus(0);
          } else if (status == 2) {
            updateStatus(14);
          }
        }

        //При изменении разрешения включаем или выключаем приём монет
        Boolean currentEnabled = isEnabled();
        if (!currentEnabled.equals(enabled)) {
          enabled = isEnabled();
          if (currentEnabled) {
            logger.info("Enable coin acceptor, modify inhibit status");
            //Включаем только необходимые монетники
            protocol.setEnableMask(computeMask());

            logger.info("Modify master inhibit status");
            protocol.setInhibit(1);
            logger.info("Success");
            setSafe(false);
          } else {
            logger.info("Disable coin acceptor");
            protocol.setEnableMask(0);
            logger.info("Disabled, process events");

            //Принимаем купюры, которые уже подали в пачку для опознания
            sleep(200);

            processEvents();

            logger.info("Done");
            setSafe(true);
          }
        }

        //Принимаем купюры
        processEvents();
        //Обновляем маску при необходимости.
        updateMask();

        //Сбрасываем ошибки
        resetErrors();
      } catch (IOException ex) {
        handleError(ex);
        //Попробовать переоткрыть порт
        doDiscover = true;
        // Closing here and setting doDiscover makes the next pass reopen the port and rebuild both
        // maps.
        protocol.close();
        sleepRandom(500, 500);
      }
    }
  }

  private void initDevice() throws IOException {
    logger.info("Try to open port");
    protocol.open();
    protocol.probe();

    //Читаем общую информацию об устройстве
    String mf = protocol.getProductCode();
    logger.info("Manufacturer: {}", mf);
    String md = protocol.getBuildCode();
    logger.info("Model: {}", md);
    int serial = protocol.getInfo().getSerialNumber();
    logger.info("Serial number: {}", serial);
    String softwareRevision = protocol.getInfo().getSoftwareRevision();
    logger.info("Software revision: {}", softwareRevision);
    String categoryId = protocol.getManufacturerId();
    logger.info("Category Id: {}", categoryId);

    //Читаем информацию о доступных номиналах
    logger.info("Supported coins");
    denominationsById.clear();
    denominationMasks.clear();
    SimpleCashInfo cover = new SimpleCashInfo();

    // Coin ids run from 1 to 16, matching mask bits 0 to 15. The scan stops at the first null or
    // "######" name, and a read error only skips that id.
    for (int i = 1; i <= 16; i++) {
      String name;
      try {
        name = protocol.readCoinId(i);
        if (name == null || "######".equals(name)) break;
        logger.info("Name={}", name);

        name = name.trim();
        // A usable name has exactly six characters after trimming: two for the currency and three
        // for the value, which protocol.parseNominal parses. Names starting with FF are skipped.
        if (name.length() != 6 || name.startsWith("FF")) {
          logger.info("  id=" + i + ", name=" + name + "->Skip");
          continue;
        }

        String cur = name.substring(0, 2);
        int nominalValue = protocol.parseNominal(name.substring(2, 5));
        if (nominalValue > 0) {
          Denomination nominal = parseAltDenomination(cur, nominalValue);
          logger.info("  id={}, name={} -> {}", i, name, nominal);

          if (nominal != null) {
            cover.add(nominal);
            Integer mask = denominationMasks.get(nominal);
            if (mask == null) mask = 0;
            // Ids that share a denomination OR their bits into one mask, e.g. id 1 and then id 4
            // give 0x1 | 0x8 = 0x9.
            mask |= (1 << (i - 1));
            denominationMasks.put(nominal, mask);
          }
          denominationsById.put(i, nominal);
        } else {
          logger.info("  id=" + i + ", name=" + name + "->Skip");
        }
      } catch (IOException ex) {
        logger.info("  id=" + i + ", name=<undefined>");
      }
    }
    logger.info("-");
    // The reported device info combines the product and build codes with the collected
    // denominations, then adds the serial number and the firmware revision.
    DeviceInfo.DeviceInfoBuilder bldr = describe(mf, md, "2.0.1", cover);
    bldr.withSerial(Integer.toString(serial));
    bldr.withFirmware(softwareRevision);
    updateInfo(bldr.build());
    logger.info("===");
  }

  private void processEvents() throws IOException {
    BufferedCredit state = protocol.readBufferedCredit();
    // Unboxes lastEventCounter, which work sets before the first call.
    if (state.getEventsCount() != lastEventCounter) {
      // The count is taken before lastEventCounter is overwritten.
      int newEvents = countNewEvents(state.getEventsCount(), lastEventCounter);

      //Если нет новых событий, то не парим себе мозг
      lastEventCounter = state.getEventsCount();
      logger.info("Events in buffer: {}", newEvents);

      // At most five events are read from the buffer; any surplus is only logged as lost.
      if (newEvents > 5) {
        logger.info("Lost data about {} events", newEvents - 5);
        newEvents = 5;
      }

      //Читаем новые события по очереди
      CreditEvent[] se = state.getEvents();
      for (int i = 0; i < newEvents; i++) {
        CreditEvent event = se[i];
        // Credit codes 1 to 254 are coin ids credited through denominationsById. Code 0 carries an
        // error in the result code, and any other code is only logged.
        if (event.getCreditCode() > 0 && event.getCreditCode() < 255) {
          logger.info("Sorter path: " + event.getResultCode());
          logger.info("Bill type " + event.getCreditCode() + " validated correctly and sent to cashbox");
          stackDenomination(denominationsById.get(event.getCreditCode()));
        } else if (event.getCreditCode() == 0) {
          logger.info("Event: " + protocol.describeCoinError(event) + ", id=" + event.getResultCode());
          //TODO:Проверить вот эти статусы
          switch (event.getResultCode()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
              // Result codes 1 to 5 raise both fraud markers; codes not listed leave the status
              // unchanged.
              notifyFraud(CashInOperation.FraudMarker.REJECT_AFTER_STACKING);
              notifyFraud(CashInOperation.FraudMarker.VALIDATION);
              break;
            case 11:
              updateStatus(2);
              break;
            case 7:
            case 15:
              updateStatus(4);
              break;
            case 6:
            case 16:
              updateStatus(3);
              break;
            case 14:
              updateStatus(1);
              break;
            case 10:
              updateStatus(0);
              break;
            case 254:
              updateStatus(0);
              break;
          }
        } else {
          logger.info("Unknown event: " + event);
        }
      }
    }
  }

  private int countNewEvents(int eventsCount, int lastEventCounter) {
    // When the counter has wrapped, the difference is lifted by 255, e.g. last 250 and current 3
    // give 3 - 250 + 255 = 8. Equal values never reach here because processEvents checks them
    // first.
    return (eventsCount > lastEventCounter ? eventsCount - lastEventCounter : eventsCount - lastEventCounter + 255);
  }

  private void updateMask() throws IOException {
    // The mask is sent to the device only when consumeKeeperChange reports a change.
    if (consumeKeeperChange()) {
      logger.info("Modify mask");
      protocol.setEnableMask(computeMask());
      logger.info("Done");
    }
  }

  private int computeMask() {
    int mask = 0;
    for (Denomination nom : denominationMasks.keySet()) {
      if (isAcceptable(nom)) {
        // Masks of different denominations never share a bit, because each id is assigned once per
        // initDevice, so adding them gives the same result as OR-ing them.
        mask += denominationMasks.get(nom);
      }
    }

    logger.info("Mask: {}", ByteUtil.formatHexPrefixed(mask));
    return mask;
  }

  @Override
  protected long getFraudTimeout() {
    return 0L;
  }
}
