/*
 * Turns numeric device codes into text from the package's "resource" bundle, which is loaded once
 * when the class initializes. If the bundle is missing, that initialization fails.
 */
package ru.torteza.hardware.proto.id003;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

final class CodeNames {
  private static final ResourceBundle bundle = ResourceBundle
      .getBundle(Id003Client.class.getPackage().getName() + ".resource");

  public static String countryName(int code) {
    try {
      // The key uses lowercase hex, so code 10 gives country.0a. The reject and failure keys below
      // use uppercase hex, as in reject.0A.
      return bundle.getString("country." + String.format("%02x", code));
    } catch (MissingResourceException e) {
      return "UNK";
    }
  }

  public static String rejectReason(int code) {
    String key = String.format("reject.%02X", code);
    try {
      return bundle.getString(key);
    } catch (MissingResourceException e) {
      // An unknown code falls back to the key itself rather than to a fixed marker such as "UNK".
      return key;
    }
  }

  public static String failureReason(int code) {
    String key = String.format("failure.%02X", code);
    try {
      return bundle.getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }
}
