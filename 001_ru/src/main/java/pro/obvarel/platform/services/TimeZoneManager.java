/*
 * Sets the system time zone and checks whether a zone name is accepted, branching on the operating
 * system. On Linux both calls run timedatectl through bash with the name single-quoted. Elsewhere
 * they consult a map from zone names to Windows zone names, loaded once from the wtz.xml resource
 * and applied with tzutil. The map is built only on Windows, and it is null if the resource cannot
 * be parsed or holds no mapZone elements, so non-Linux lookups then fail. Process failures surface
 * as TimeServiceException.
 */
package pro.obvarel.platform.services;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pro.obvarel.platform.InvokeResult;
import pro.obvarel.platform.OperatingSystem;
import pro.obvarel.platform.ProcessException;
import pro.obvarel.platform.ProcessExecutor;

public final class TimeZoneManager {

  private static Map<String, String> windowsTimeZones;

  static {
    if (OperatingSystem.getType() == OperatingSystem.Type.WINDOWS) {
      windowsTimeZones = loadWindowsTimeZones();
    } else {
      windowsTimeZones = null;
    }
  }

  private TimeZoneManager() {
    // nothing to do
  }

  public static void setTimeZone(String timeZone) throws TimeServiceException {
    // Null or empty input is a caller error, reported as IllegalArgumentException rather than
    // TimeServiceException.
    if ((timeZone == null) || (timeZone.isEmpty())) {
      throw new IllegalArgumentException("Wrong timezone: " + timeZone);
    }

    try {
      if (OperatingSystem.getType() == OperatingSystem.Type.LINUX) {
        final String[] line =
            new String[] {"/bin/bash", "-c", "sudo timedatectl set-timezone " + quoteForShell(timeZone)};

        final InvokeResult result = ProcessExecutor.execute(line, 10, false);
        result.throwIfFailed();
      } else {
        // Any non-Linux system lands here; with no map loaded, every name is reported as unmapped.
        final String mappedZone = (windowsTimeZones == null) ? null : windowsTimeZones.get(timeZone);
        if (mappedZone == null) {
          throw new TimeServiceException("Mapping for '" + timeZone + "' is not found");
        }

        final InvokeResult result =
            ProcessExecutor.execute(new String[] {"tzutil", "/s", "\"" + mappedZone + "\""}, 10, false);
        result.throwIfFailed();
      }
    } catch (ProcessException e) {
      throw new TimeServiceException(e);
    }
  }

  public static boolean isTimeZoneSupported(String timeZone) throws TimeServiceException {
    if ((timeZone == null) || (timeZone.isEmpty())) {
      return false;
    }

    if (OperatingSystem.getType() == OperatingSystem.Type.LINUX) {
      try {
        final String[] line = new String[] {"/bin/bash", "-c",
            "sudo timedatectl list-timezones | grep -qxF " + quoteForShell(timeZone)};

        final InvokeResult result = ProcessExecutor.execute(line, 10, false);
        // grep -qxF exits 0 only for an exact whole-line match, so "Europe/Moscow" counts but
        // "Europe" does not. Any other exit code, including a timedatectl failure, means
        // unsupported.
        return result.getResultCode() == 0;
      } catch (ProcessException e) {
        throw new TimeServiceException(e);
      }
    }

    return (windowsTimeZones != null) && windowsTimeZones.containsKey(timeZone);
  }

  // Wraps the value in single quotes so the shell passes it as one literal argument
  private static String quoteForShell(String value) {
    // Each embedded quote becomes '\'' (close, escaped quote, reopen), so O'Hare turns into
    // 'O'\''Hare'.
    return "'" + value.replace("'", "'\\''") + "'";
  }

  private static final Map<String, String> loadWindowsTimeZones() {
    try (InputStream is = TimeZoneManager.class.getResourceAsStream("wtz.xml")) {
      final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
      builderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

      final DocumentBuilder builder = builderFactory.newDocumentBuilder();
      final Document document = builder.parse(is);
      document.getDocumentElement().normalize();

      final NodeList nodes = document.getDocumentElement().getElementsByTagName("mapZone");
      // No entries gives null rather than an empty map, so callers treat it the same as a failed
      // load.
      if ((nodes == null) || (nodes.getLength() == 0)) {
        return null;
      }

      final Map<String, String> result = new TreeMap<>();
      for (int i = 0; i < nodes.getLength(); i++) {
        Element element = (Element) nodes.item(i);

        // One element may list several space-separated names sharing one Windows zone, so type="A
        // B" other="W" adds A→W and B→W; a repeated name keeps the later value.
        final String[] types = element.getAttribute("type").split(" ");
        final String other = element.getAttribute("other");

        for (String t : types) {
          result.put(t, other);
        }
      }

      return result;
    } catch (ParserConfigurationException | SAXException | IOException e) {
      return null;
    }
  }
}
