/*
 * Contract for turning a reply payload into a typed value, reporting a bad reply with IOException.
 */
package ru.torteza.hardware.proto.id003;

import java.io.IOException;

interface ResponseParser<T> {
  T parse(byte[] ans) throws IOException;
}
