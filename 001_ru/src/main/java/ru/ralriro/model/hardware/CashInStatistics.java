/*
 * Immutable record of reject counters for one device over a period from..to: optic, transport and
 * common rejects and a total, tagged with the device class and number. The constructor checks the
 * range or the sign of each value on its own. Nothing in the class computes or combines the
 * counters.
 */
package ru.ralriro.model.hardware;

import java.io.Serializable;
import java.util.Date;

public class CashInStatistics implements Serializable {
  private static final long serialVersionUID = 1L;
    
  private final int id;
  private final Date from;
  private final Date to;
  private final int deviceClass;
  private final int deviceNumber;
  private final int opticReject;
  private final int transportReject;
  private final int commonReject;
  private final int total;

  public CashInStatistics(int id, Date from, Date to, int deviceClass, int deviceNumber, int opticReject, int transportReject, int commonReject, int total) {
    // Zero is an accepted id here, while CashCollection requires a positive id.
    if (id < 0) {
      throw new IllegalArgumentException("Id must be equals or great 0");
    }
    // Device class is limited to 0..100 and device number to 0..10, not the 0..200 and 0..5 that
    // BoxId enforces. A device number of 7 passes here but would be rejected by BoxId.
    if (deviceClass < 0 || deviceClass > 100) {
      throw new IllegalArgumentException("Device class must be in range 0..100");
    }
    if (deviceNumber < 0 || deviceNumber > 10) {
      throw new IllegalArgumentException("Device number must be in range 0..10");
    }
    if (opticReject < 0) {
      throw new IllegalArgumentException("Optic reject must be equals or great 0");
    }
    if (transportReject < 0) {
      throw new IllegalArgumentException("Transport reject must be equals or great 0");
    }
    if (commonReject < 0) {
      throw new IllegalArgumentException("Common reject must be equals or great 0");
    }
    // Each counter is only checked to be non-negative. total is not compared with the reject
    // counts, and from and to may be null or in any order.
    if (total < 0) {
      throw new IllegalArgumentException("Total reject must be equals or great 0");
    }
    this.id = id;
    this.from = from;
    this.to = to;
    this.deviceClass = deviceClass;
    this.deviceNumber = deviceNumber;
    this.opticReject = opticReject;
    this.transportReject = transportReject;
    this.commonReject = commonReject;
    this.total = total;
  }

  public int getId() {
    return id;
  }

  public Date getFrom() {
    return from;
  }

  public Date getTo() {
    return to;
  }

  public int getDeviceClass() {
    return deviceClass;
  }

  public int getDeviceNumber() {
    return deviceNumber;
  }

  public int getOpticReject() {
    return opticReject;
  }

  public int getTransportReject() {
    return transportReject;
  }

  public int getCommonReject() {
    return commonReject;
  }

  public int getTotal() {
    return total;
  }

  @Override
  public String toString() {
    return "CashInStatistics{"
            + "id=" + id
            + ", from=" + from
            + ", to=" + to
            + ", deviceClass=" + deviceClass
            + ", deviceNumber=" + deviceNumber
            + ", opticReject=" + opticReject
            + ", transportReject=" + transportReject
            + ", commonReject=" + commonReject
            + ", total=" + total
            + '}';
  }
}
