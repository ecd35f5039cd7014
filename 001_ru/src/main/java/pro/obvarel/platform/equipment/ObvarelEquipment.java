/*
 * Gathers six hardware identifiers once, during class initialization, and serves them unchanged
 * afterwards. On Windows it runs four wmic queries and parses their key=value output. On any other
 * system it runs bash pipelines over lspci, /proc/cpuinfo, dmidecode and lsblk, and reads two DMI
 * files under /sys. A lookup that fails or lacks its key falls back to "undefined". The disk
 * serial, CPU name and motherboard serial are then joined and hashed with CRC32 into a checksum
 * that stays fixed for the life of the class.
 */
package pro.obvarel.platform.equipment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;

import pro.obvarel.platform.InvokeResult;
import pro.obvarel.platform.OperatingSystem;
import pro.obvarel.platform.ProcessException;
import pro.obvarel.platform.ProcessExecutor;

public final class ObvarelEquipment {

  public enum Component {
    GPU_NAME, CPU_NAME, MOTHERBOARD_NAME, MOTHERBOARD_SERIAL, DISK_DRIVE_NAME, DISK_DRIVE_SERIAL
  }

  /**
   * Declared above the static block, so the map already exists when the block fills it; nothing
   * writes to it later.
   */
  private static final Map<Component, String> componentValues = new HashMap<>();

  private static final long checksum;

  static {
    // Any non-Windows type takes the bash branch. There a cpuinfo line "model name : X" is turned
    // into "model name:X" by sed, and cut field 2 yields "X".
    if (OperatingSystem.getType() == OperatingSystem.Type.WINDOWS) {
      final Properties cpuProps = runWmicProperties("wmic.exe cpu get name");
      componentValues.put(Component.CPU_NAME, cpuProps.getProperty("Name", "undefined"));

      // Properties.load keeps the last value of a repeated key, so with several video controllers
      // only the last reported Name is stored.
      final Properties gpuProps = runWmicProperties("wmic.exe path win32_VideoController get name");
      componentValues.put(Component.GPU_NAME, gpuProps.getProperty("Name", "undefined"));

      final Properties boardProps = runWmicProperties("wmic.exe baseboard get serialnumber, manufacturer , product");
      // Manufacturer and product are joined by a space, so if wmic gives neither, the name reads
      // "undefined undefined".
      componentValues.put(Component.MOTHERBOARD_NAME, boardProps.getProperty("Manufacturer", "undefined")
          + " " + boardProps.getProperty("Product", "undefined"));
      componentValues.put(Component.MOTHERBOARD_SERIAL, boardProps.getProperty("SerialNumber", "undefined"));

      final Properties diskProps =
          runWmicProperties("wmic.exe diskdrive where(DeviceID='\\\\\\\\.\\\\PHYSICALDRIVE0') get serialnumber, deviceid, caption");
      componentValues.put(Component.DISK_DRIVE_SERIAL, diskProps.getProperty("SerialNumber", "undefined"));
      componentValues.put(Component.DISK_DRIVE_NAME, diskProps.getProperty("Caption", "undefined"));
    } else {
      // GPU name
      componentValues
          .put(Component.GPU_NAME, runCommand("/bin/bash", "-c", "lspci | grep ' VGA ' | cut -d\":\" -f 3"));

      // CPU name
      componentValues.put(Component.CPU_NAME,
          runCommand("/bin/bash", "-c", "grep -m1 -e 'model name' /proc/cpuinfo|sed \"s/: /:/\"|cut -d\":\" -f 2"));

      // MB serial
      componentValues.put(Component.MOTHERBOARD_SERIAL,
          runCommand("/bin/bash", "-c", "sudo dmidecode --string baseboard-serial-number"));

      // MB vendor + name
      componentValues.put(Component.MOTHERBOARD_NAME,
          readFile(new File("/sys/devices/virtual/dmi/id/board_vendor"), StandardCharsets.UTF_8)
              + " " + readFile(new File("/sys/devices/virtual/dmi/id/board_name"), StandardCharsets.UTF_8));

      // Disk drive serial
      componentValues.put(Component.DISK_DRIVE_SERIAL,
          runCommand("/bin/bash", "-c",
              "lsblk -n --nodeps -o SERIAL `df / | awk 'END{print $1}' | sed -e 's/[0-9]$//'`"));

      // Disk drive model name
      componentValues.put(Component.DISK_DRIVE_NAME,
          runCommand("/bin/bash", "-c",
              "lsblk -n --nodeps -o MODEL `df / | awk 'END{print $1}' | sed -e 's/[0-9]$//'`"));

    }

    // calculate checksum
    final String data = getComponentValue(Component.DISK_DRIVE_SERIAL) + ";" +
        getComponentValue(Component.CPU_NAME) + ";" +
        getComponentValue(Component.MOTHERBOARD_SERIAL);

    // If all three lookups failed, the hashed text is "undefined;undefined;undefined", so a
    // checksum is still produced; CRC32 values lie between 0 and 2^32-1.
    final CRC32 crc = new CRC32();
    // getBytes() uses the platform default charset, so non-ASCII names are hashed in that
    // encoding.
    crc.update(data.getBytes());
    checksum = crc.getValue();
  }

  /**
   * Rejects null with IllegalArgumentException; a component with no entry reads as "undefined".
   */
  public static synchronized String getComponentValue(Component component) {
    if (component == null) {
      throw new IllegalArgumentException("Component is null");
    }

    return componentValues.getOrDefault(component, "undefined");
  }

  public static long getChecksum() {
    return checksum;
  }

  private static Properties runWmicProperties(String command) {
    Properties properties = new Properties();

    try {
      // Appending /FORMAT:VALUE makes wmic print Key=Value lines that Properties.load can read.
      // The text is then split on spaces, so "wmic.exe cpu get name /FORMAT:VALUE" becomes five
      // arguments.
      InvokeResult result = ProcessExecutor.execute(splitCommand(command + " /FORMAT:VALUE"), 5, true);

      // A failure here skips load, so an empty Properties is returned and each caller's
      // getProperty default applies.
      result.throwIfFailed();

      properties.load(new StringReader(result.getMessage()));
    } catch (ProcessException | IOException e) {
      // nothing to do
    }

    return properties;
  }

  private static String runCommand(String... command) {
    try {
      InvokeResult result = ProcessExecutor.execute(command, 5, true);

      result.throwIfFailed();

      // Only the ends are trimmed, so a multi-line result, such as two matching VGA lines, stays
      // one string with an inner newline.
      return result.getMessage().trim();
    } catch (ProcessException e) {
      // nothing to do
    }

    return "undefined";
  }

  /**
   * Lines are rejoined with '\n' and trimmed, so a sysfs file holding "Vendor\n" yields "Vendor";
   * a missing or unreadable file yields "undefined".
   */
  private static String readFile(File file, Charset cs) {
    try (BufferedReader reader =
        new BufferedReader(new InputStreamReader(new FileInputStream(file), cs))) {

      StringBuilder builder = new StringBuilder();
      String buffer;
      while ((buffer = reader.readLine()) != null) {
        builder.append(buffer).append('\n');
      }

      return builder.toString().trim();
    } catch (IOException e) {
      // nothing to do
    }

    return "undefined";
  }

  private static String[] splitCommand(String command) {
    return command.split(" ");
  }
}
