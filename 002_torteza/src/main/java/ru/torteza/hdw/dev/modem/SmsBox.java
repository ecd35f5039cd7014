package ru.torteza.hdw.dev.modem;

/**
 * Messages held in one SMS storage, and how many it can hold.
 */
public class SmsBox
{
   private final int used;
   private final int total;

   public SmsBox(int used, int total)
   {
      this.used = used;
      this.total = total;
   }

   @Override
   public String toString()
   {
      return used + "/" + total;
   }
}
