/*
 * Holds a balance-check flag and a USSD string in final fields; toString prints both.
 */
package ru.torteza.hdw.dev.modem;

public class ModOptions
{
   private final boolean checkBalance;
   private final String ussd;

   /**
    * ModSection passes true and an empty string when these options are absent.
    */
   public ModOptions(boolean checkBalance,String ussd)
   {
      this.checkBalance = checkBalance;
      this.ussd = ussd;
   }

   public boolean isCheckBalance()
   {
      return checkBalance;
   }

   public String getUssd()
   {
      return ussd;
   }  

   @Override
   public String toString()
   {
      return "ModemOptions{" + "checkBalance=" + checkBalance + ", ussd=" + 
         ussd + '}';
   }
}
