/*
 * Transport contract shared by the serial and TCP connections: open, then exchange one command for
 * its checked reply, then close.
 */
package ru.torteza.hdw.proto.terminalfa;

import java.io.IOException;

interface TerminalFaConnection {
  void open() throws IOException;

  RawResult exchange(int command, byte[] payload, MessageLengthChecker lengthChecker)
          throws IOException;

  void close();
}
