/*
 * Describes one transport move in three parts: which side, how far the bills are pushed out and
 * what the device does after delivery. toCode packs these into the single argument byte that
 * F5xDevice.transport sends. The two constants cover plain and push-out front delivery; other
 * moves need the constructor, and a null part makes toCode throw NullPointerException.
 */
package ru.torteza.hardware.bdm.f5x;

public class Transportation
{

   public static final Transportation FRONT_STANDARD = new Transportation(Action.Front, DischargeAmount.Standart, Operation.Deliver);
   public static final Transportation FRONT_PUSH_OUT = new Transportation(Action.Front, DischargeAmount.PushOut, Operation.Deliver);

   private final Action action;
   private final DischargeAmount amount;
   private final Operation operation;

   public Transportation(final Action action, final DischargeAmount amount, final Operation operation)
   {
      this.action = action;
      this.amount = amount;
      this.operation = operation;
   }

   /**
    * The parts occupy disjoint bits: 0x80 for action, 0x10..0x70 for amount and the low two bits
    * for operation, so adding them equals OR-ing them. For example, Rear, Add10mm and OpenShutter
    * give 0x80 + 0x20 + 3 = 0xA3.
    */
   int toCode()
   {
      return action.getValue() + amount.getValue() + operation.getValue();
   }

   @Override
   public String toString()
   {
      return "Transportation{" +
             "action=" + action +
             ", amount=" + amount +
             ", operation=" + operation +
             '}';
   }

   public enum Action
   {
      Front(0), Rear(0x80);

      private int value;

      Action(final int value)
      {
         this.value = value;
      }

      int getValue()
      {
         return value;
      }
   }

   public enum DischargeAmount
   {
      Standart(0), Add5mm(0x10), Add10mm(0x20), Add15mm(0x30), Add20mm(0x40), PushOut(0x70);

      private int value;

      DischargeAmount(final int value)
      {
         this.value = value;
      }

      int getValue()
      {
         return value;
      }
   }

   public enum Operation
   {
      Deliver(0), WatchForRemoved(1), CloseShutter(2), OpenShutter(3);
      private int value;

      Operation(final int value)
      {
         this.value = value;
      }

      int getValue()
      {
         return value;
      }
   }

}
