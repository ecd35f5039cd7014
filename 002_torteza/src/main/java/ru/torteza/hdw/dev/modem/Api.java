/*
 * Declares modem operations, each of which may throw ModemException. The groups are identity
 * queries, setup and reset, dialling and cancelling, activity, signal and registration queries,
 * USSD and ATD requests with optional timeouts, tone transmission, and SMS storage selection,
 * counting, sending and reading.
 */
package ru.torteza.hdw.dev.modem;

import java.util.List;
import java.util.Map;

public interface Api {

   String getVendor() throws ModemException;

   String getModel() throws ModemException;

   String getFirmware() throws ModemException;

   /**
    * IMEI and IMSI are returned as long numbers, not strings.
    */
   long getImei() throws ModemException;

   long getImsi() throws ModemException;

   void setTextMode() throws ModemException;

   void configure() throws ModemException;

   void reset() throws ModemException;

   boolean isPowerManagement() throws ModemException;

   boolean rebootGprsModule(String apn) throws ModemException;

   boolean enableErrorDesc(boolean b) throws ModemException;

   boolean dial(String phoneNo) throws ModemException;

   boolean cancel() throws ModemException;

   int getActivity() throws ModemException;

   int getSignalLevel() throws ModemException;

   Registration getRegistration() throws ModemException;

   String executeUssd(String request, boolean useConsts) throws ModemException;

   String executeAtd(String request, boolean useConsts) throws ModemException;

   /**
    * Same request as the two-argument overload above, plus an int timeout.
    */
   String executeUssd(String request, boolean useConsts, int timeout) throws ModemException;

   String executeAtd(String request, boolean useConsts, int timeout) throws ModemException;

   String getOperatorName() throws ModemException;

   int getOperatorId() throws ModemException;

   boolean setToneDuration(int i) throws ModemException;

   boolean transmitTones(String tones) throws ModemException;

   MemoryStore[] smsStores() throws ModemException;

   Map<String, SmsBox> smsCount() throws ModemException;

   boolean smsMem(String storage) throws ModemException;

   boolean smsClear() throws ModemException;

   boolean smsMode(int pduTextMode) throws ModemException;

   /**
    * Only method that also declares MessageFormatException besides ModemException.
    */
   boolean smsSend(String recipient, String message, int len) throws MessageFormatException, ModemException;

   List<Sms> readAllSms() throws ModemException;

   Sms readSms(int index) throws ModemException;

   String getLastSms() throws ModemException;

   boolean selectSmsStorage(String storage) throws ModemException;

   /**
    * Four-argument USSD variant that takes a command string and a time value besides the request.
    */
   String executeUssd(String command, String request, String timeval, int i) throws ModemException;

}
