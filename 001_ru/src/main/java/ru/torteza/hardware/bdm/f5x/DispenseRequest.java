/*
 * Pairs a transport type with per-cassette bill demands for F5xDevice.dispense. dispense sends the
 * type's command code and packs up to four demands. Neither part may be null, and the demands
 * array is stored as given.
 */
package ru.torteza.hardware.bdm.f5x;

public class DispenseRequest
{
   private final Type type;
   private final BillDemand[] demands;

   public DispenseRequest(final Type type, final BillDemand[] demands)
   {
      if (type == null) throw new IllegalArgumentException("Type is null");
      if (demands == null) throw new IllegalArgumentException("Bill demands is null");
      this.type = type;
      this.demands = demands;
   }

   public Type getType()
   {
      return type;
   }

   public BillDemand[] getDemands()
   {
      return demands;
   }

   public enum Type
   {
      /**
       * Each constant carries the command number that dispense passes to Protocol.exchange to
       * choose where the bills go.
       */
      MoveToStorage(0x3), MoveToFront(0x9), MoveToRear(0xa), MoveToReject(0x11);
      private final int command;

      Type(final int command) {this.command = command;}

      int getCommand() {return command;}
   }

}
