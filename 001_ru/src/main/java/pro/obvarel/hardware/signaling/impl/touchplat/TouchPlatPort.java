/*
 * Serial-port wrapper that turns a color into a short ASCII command and writes it. It refuses with
 * `IOException` while the port is not open.
 */
package pro.obvarel.hardware.signaling.impl.touchplat;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;

import ru.torteza.hdw.base.PortOpener;
import ru.torteza.io.serial.SerialPort;

class TouchPlatPort extends PortOpener {

  private final Logger logger;

  public TouchPlatPort(SerialPort port, Logger logger) {
    super(port);
    this.logger = logger;
  }

  public void writeColor(Color color) throws IOException {
    if (!port.isOpen()) {
      throw new IOException("Port is not open");
    }
    String s = formatColor(color);
    logger.debug("> {}", s);
    port.write(s.getBytes(StandardCharsets.UTF_8));
  }

  // Command format: three zero-padded RGB components followed by '/'
  static String formatColor(Color color) {
    // Example: `Color(255, 0, 7)` becomes "255000007/", which is ten bytes. Components range from
    // 0 to 255, so three digits always fit.
    return String.format("%03d%03d%03d/", color.getRed(), color.getGreen(), color.getBlue());
  }

}
