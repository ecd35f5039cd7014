/*
 * Opens a template resource bundled on the classpath: the device class picks the folder, then the
 * locale fills the {0} placeholder in the name, falling back step by step.
 * getInternalTemplateStream turns a missing resource into an IOException, while getStreamFromJar
 * returns null. The returned stream belongs to the caller.
 */
package ru.torteza.hdw.dev.printer.tpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class DefaultTemplateExctractor {

  private DefaultTemplateExctractor() {
  }

  public static InputStream getInternalTemplateStream(short deviceClass, String name, Locale locale, String defResource) throws IOException {
    String path = getPathByType(deviceClass) + name;
    InputStream is = getStreamFromJar(path, locale, defResource);
    if (is == null) {
      throw new IOException("Internal template is not found by path: " + path + ", default resource: " + defResource);
    }
    return is;
  }

  /**
   * Device class 1 maps to ipp/, 2 to kkm/, and any other value to pos/.
   */
  protected static String getPathByType(short deviceClass) {
    switch (deviceClass) {
      case 1:
        return "ipp/";
      case 2:
        return "kkm/";
      default:
        return "pos/";
    }
  }

  protected static InputStream getStreamFromJar(String path, Locale locale, String defResource) {
    if (path == null || locale == null) {
      return null;
    }
    // For name check{0}.xml under kkm/ and locale ru_RU, the tries are kkm/check_ru_RU.xml, then
    // kkm/check_ru.xml, then kkm/check plus defResource plus .xml. Relative names resolve against
    // this class's package.
    String res = path.replace("{0}", "_" + locale.getLanguage() + "_" + locale.getCountry());
    InputStream is = DefaultTemplateExctractor.class.getResourceAsStream(res);
    if (is == null) {
      res = path.replace("{0}", "_" + locale.getLanguage());
      is = DefaultTemplateExctractor.class.getResourceAsStream(res);
      if (is == null) {
        res = path.replace("{0}", defResource);
        is = DefaultTemplateExctractor.class.getResourceAsStream(res);
      }
    }
    return is;
  }
}
