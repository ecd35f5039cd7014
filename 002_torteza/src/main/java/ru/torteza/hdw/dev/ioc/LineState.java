/*
 * Line states with integer codes: -1 undefined, 0 off, 1 on.
 */
package ru.torteza.hdw.dev.ioc;

public enum LineState
{
   STATUS_UNDEFINED(-1),
   STATUS_OFF(0),
   STATUS_ON(1);

   private final int value;

   private LineState(int value)
   {
      this.value = value;
   }

   public int getValue()
   {
      return value;
   }
}
