/*
 * Holds, in final fields, the lac and cid strings, the mncmcc number, a name, a signal level and a
 * balance; toString prints all six.
 */
package ru.torteza.hdw.dev.modem;

public class NetworkInfo 
{
   private final String lac;
   private final String cid;
   private final int mncmcc;
   private final String name;
   private final int signal;
   /**
    * Boxed Integer, unlike signal, so it may be null; callers that unbox it must check first.
    */
   private final Integer balance; 

   /**
    * Stores the arguments unchanged, with no validation.
    */
   public NetworkInfo(String lac, String cid, int mncmcc, String name, int signal, Integer balance)
   {
      this.lac = lac;
      this.cid = cid;
      this.mncmcc = mncmcc;
      this.name = name;
      this.signal = signal;
      this.balance = balance;
   }

   public String getLac()
   {
      return lac;
   }

   public String getCid()
   {
      return cid;
   }

   public int getMncmcc()
   {
      return mncmcc;
   }

   public String getName()
   {
      return name;
   }

   public int getSignal()
   {
      return signal;
   }

   public Integer getBalance()
   {
      return balance;
   }   

   @Override
   public String toString()
   {
      return "NetworkInfo{" + "lac=" + lac + ", cid=" + cid+ ", mncmcc=" + mncmcc + 
         ", name=" + name + ", signal=" + signal + ", balance=" + balance + '}';
   }
}
