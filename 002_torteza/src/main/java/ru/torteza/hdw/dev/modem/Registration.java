/*
 * Pairs a registration state code with lac and cid strings, all final.
 */
package ru.torteza.hdw.dev.modem;

public class Registration
{
   /**
    * State codes 0 to 5; neither constructor checks that state lies in this range.
    */
   public static final int NOT_REGISTERED = 0;
   public static final int REGISTERED = 1;
   public static final int SEARCHING_OPERATOR = 2;
   public static final int DENIED = 3;
   public static final int UNKNOWN = 4;
   public static final int ROAMING = 5;
      
   private final int state;
   private final String lac;
   private final String cid;

   
   /**
    * lac and cid stay null here, so getLac and getCid return null.
    */
   public Registration(int state)
   {
      this.state = state;
      cid = null;
      lac = null;
   }
   
   public Registration(int state, String lac, String cid)
   {
      this.state = state;
      this.lac = lac;
      this.cid = cid;
   }  

   public String getCid()
   {
      return cid;
   }

   public String getLac()
   {
      return lac;
   }

   public int getState()
   {
      return state;
   }

   @Override
   public String toString()
   {
      return "Registration{" + "state=" + state + ", lac=" + lac + ", cid=" + cid + '}';
   }   
}
