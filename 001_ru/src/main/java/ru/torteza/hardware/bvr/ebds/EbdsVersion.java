/*
 * Parses a model version string, upper-cased first, with a regular expression whose groups select
 * the product, cassette capacity, bill path width and communication interface, and toString
 * reports all of them alongside the original string. When the pattern does not match, the fields
 * keep their defaults: null enums and zero numbers.
 */
package ru.torteza.hardware.bvr.ebds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EbdsVersion {
  private final String version;
  private Product product;
  private int cassetteSize;
  private int billPathWidth;
  private Interface comInterface;

  public EbdsVersion(String version) {
    this.version = version;
    // Matching runs on an upper-case copy, while getVersion returns the string as given; a null
    // version throws NullPointerException.
    parse(version.toUpperCase());
  }

  private void parse(String v) {
    Pattern pattern = Pattern.compile(
        "");
    Matcher m = pattern.matcher(v);
    if (m.find()) {
      String group = m.group(1);
      if ("".equals(group)) {
        product = Product.SC;
      }
      else if ("".equals(group)) {
        product = Product.SC_ADVANCE;
      }
      else {
        product = Product.UNKNOWN;
      }

      // Group 2 selects one of four capacities, 600, 900, 1200 or 2000; anything else gives 0.
      group = m.group(2);
      if ("".equals(group)) {
        cassetteSize = 600;
      }
      else if ("".equals(group)) {
        cassetteSize = 900;
      }
      else if ("".equals(group)) {
        cassetteSize = 1200;
      }
      else if ("".equals(group)) {
        cassetteSize = 2000;
      }
      else {
        cassetteSize = 0;
      }

      group = m.group(3);
      // An empty group leaves the width at 0, and non-numeric text also sets it to 0.
      if (!group.isEmpty()) {
        try {
          billPathWidth = Integer.parseInt(group);
        }
        catch (NumberFormatException e) {
          billPathWidth = 0;
        }
      }

      // Group 5 is a single interface digit: 1 is RS-485, 2 and 4 are the two OI harness variants,
      // 7 is RS-232 and 8 is USB; any other value gives UNKNOWN.
      group = m.group(5);
      if ("1".equals(group)) {
        comInterface = Interface.RS_485;
      }
      else if ("2".equals(group)) {
        comInterface = Interface.OI_WHITH_NETPLEX_HARNESS;
      }
      else if ("4".equals(group)) {
        comInterface = Interface.OI_WHITH_EBDS_HARNESS;
      }
      else if ("7".equals(group)) {
        comInterface = Interface.RS_232;
      }
      else if ("8".equals(group)) {
        comInterface = Interface.RS_USB;
      }
      else {
        comInterface = Interface.UNKNOWN;
      }
    }
  }


  public Product getProduct() {
    return product;
  }

  public String getVersion() {
    return version;
  }

  @Override
  public String toString() {
    return "EdbsVersion{" +
        "version=" + version +
        ", product=" + product +
        ", cassetteSize=" + cassetteSize +
        ", billPathWidth=" + billPathWidth +
        ", comInterface=" + comInterface +
        '}';
  }

  public enum Product {
    SC, SC_ADVANCE, UNKNOWN
  }

  public enum Interface {
    RS_485, OI_WHITH_NETPLEX_HARNESS, OI_WHITH_EBDS_HARNESS, RS_232, RS_USB, UNKNOWN
  }
}
