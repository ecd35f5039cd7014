package ru.torteza.hdw.dev.modem;

/**
 * Fixed codes shared across the modem package. Code compares against these values, so changing one
 * changes its meaning everywhere.
 */
public class Consts {
   public static final int SMS_MODE_TEXT = 0;
   public static final int SMS_MODE_PDU = 1;
   
   public static final int MEMORY_TYPE_RD = 0;
   public static final int MEMORY_TYPE_WS = 1;
   public static final int MEMORY_TYPE_RS = 2;
   
   public static final int CPASS_READY = 0;        // "READY" - READY for taking commands
   public static final int CPASS_NOTREADY = 1;     // "NOT READY" - NOT READY to take commands
   public static final int CPASS_UNKNOWN = 2;      // "UNKNOWN"  - UNKNOWN (not known or detectable)
   public static final int CPASS_DIAL = 3;         // "IN DIAL"  - IN DIALING call state
   public static final int CPASS_CALL = 4;         // "IN CALL"  - IN CALL
   public static final int CPASS_SLEEP = 5;        // "ASLEEP"   - ASLEEP power saving 

   /**
    * Two-letter storage codes. These values are matched exactly and are not display text.
    */
   public static final String STORAGE_SIM = "SM";
   public static final String STORAGE_ME = "ME";
   public static final String STORAGE_BROADCAST = "BM";
   public static final String STORAGE_ANY_ME = "MT";
   public static final String STORAGE_TA = "TA";
   public static final String STORAGE_REPORTS = "SR";
}
