/*
 * A typed Result for this protocol. Each constructor passes ProtocolResult.class and the operation
 * name along with a code, a value or both. Id003Client uses code -3 for a null reply, and code 0
 * with the parsed value otherwise.
 */
package ru.torteza.hardware.proto.id003;

import ru.torteza.hdw.Result;

public class ProtocolResult<T> extends Result<T> {
  public ProtocolResult(String operation, int code) {
    super(ProtocolResult.class, operation, code);
  }

  public ProtocolResult(String operation, T result) {
    super(ProtocolResult.class, operation, result);
  }

  public ProtocolResult(String operation, int code, T result) {
    super(ProtocolResult.class, operation, code, result);
  }
}
