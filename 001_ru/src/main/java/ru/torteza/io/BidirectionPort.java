/*
 * Base for ports that can flush; flush(Flush) here does nothing, so only subclasses that override
 * it flush anything.
 */
package ru.torteza.io;

import java.io.IOException;

import ru.torteza.io.serial.Flush;

public abstract class BidirectionPort extends BasePort {

  public BidirectionPort(String name) {
    super(name);
  }

  //////////////////////////////////////////////////////////////////
  //
  // flush system buffers
  //
  public void flush(Flush type) throws IOException {
  }
}
