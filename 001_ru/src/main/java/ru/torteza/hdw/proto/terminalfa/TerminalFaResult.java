/*
 * Typed outcome of one client call, tagged with this class and the function name.
 */
package ru.torteza.hdw.proto.terminalfa;

import ru.torteza.hdw.Result;

public class TerminalFaResult<T> extends Result<T> {

  /**
   * A result holding only an error code; the other constructors add a value.
   */
  public TerminalFaResult(String funcName, int code) {
    super(TerminalFaResult.class, funcName, code);
  }

  public TerminalFaResult(String funcName, T data) {
    super(TerminalFaResult.class, funcName, data);
  }

  public TerminalFaResult(String funcName, int code, T data) {
    super(TerminalFaResult.class, funcName, code, data);
  }
}
