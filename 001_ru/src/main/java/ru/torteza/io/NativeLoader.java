/*
 * Initializing any subclass, such as BasePort or PortScanner, first runs this block and loads the
 * native commlogic library.
 */
package ru.torteza.io;

public class NativeLoader {

  //////////////////////////////////////////////////////////////////
  //
  // Static Native loader
  //
  static {
    ru.torteza.io.util.NativeLoader.load("/ru/torteza/io/libs", "commlogic");
  }
}
