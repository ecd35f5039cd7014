/*
 * Probes a serial port for a ccTalk coin acceptor at 9600 baud, 8N1, and returns the cctalk
 * description when one is found.
 */
package ru.torteza.hardware.cvr.cctalk;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.BaseProber;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;
import ru.torteza.hdw.proto.cctalk.credit.CcTalkCreditDevice;

class CctalkSearch extends BaseProber {
  @Override
  protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
    CcTalkCreditDevice dev = new CcTalkCreditDevice(port, 2, log);
    dev.getConnection().configure(1, 200);

    try {
      dev.open();
      // A device that answers the probe must report a manufacturer id containing both "coin" and
      // "acce", ignoring case. A device that does not answer is still accepted.
      if (dev.probe()) {
        //Читаем категорию
        log.info("Read cat");
        String cat = dev.getManufacturerId().toLowerCase();
        log.info("Cat: " + cat);

        if (cat.contains("coin") && cat.contains("acce")) {
          return Factory.DESCRIPTION;
        } else {
          throw new NotFoundException("Wrong device category: " + cat);
        }
      } else {
        log.info("Found on def category");
        return Factory.DESCRIPTION;
      }
    } catch (IOException e) {
      // Every IO failure becomes NotFoundException, and the finally block closes the device on all
      // paths.
      throw new NotFoundException("Not found", e);
    } finally {
      dev.close();
    }
  }

  @Override
  public SerialParams[] getParams(int i) {
    // Only index 0 has parameters; any other index gets EMPTY_PARAMS.
    if (i == 0) return new SerialParams[]{new SerialParams(9600, DataBits.Eight, StopBits.One, Parity.None)};
    return EMPTY_PARAMS;
  }

  @Override
  public int getPriority() {
    return 49;
  }

  @Override
  public boolean isSuitable(SerialPort port) {
    return matchesFlags(port, 3);
  }
}
