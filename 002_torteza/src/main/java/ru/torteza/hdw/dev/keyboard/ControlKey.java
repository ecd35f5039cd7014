/*
 * Non-character keys that a listener's pressKey overload can receive.
 */
package ru.torteza.hdw.dev.keyboard;

public enum ControlKey {
   Enter,
   Cancel,
   Correction,
   Space,
   Dot,
   Key00
}
