package ru.torteza.hdw.dev.modem;

/**
 * An SMS memory storage of the modem, e.g. "SM" for the SIM card or "ME" for the modem itself.
 */
public class MemoryStore
{
   private final String name;

   public MemoryStore(String name)
   {
      this.name = name;
   }

   @Override
   public String toString()
   {
      return name;
   }
}
