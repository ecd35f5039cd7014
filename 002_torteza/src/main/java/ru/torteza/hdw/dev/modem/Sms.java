/*
 * Parses one SMS header line into a typed parameter map and keeps the body separately. The
 * constructor strips the prefix up to ": " and every quote, splits on commas, and maps the fields
 * by position onto keys. The getters read the map and fall back to defaults for missing keys.
 * getText decodes the body as hex UTF-16BE.
 */
package ru.torteza.hdw.dev.modem;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.torteza.io.ByteUtil;

public class Sms
{
   private static final String REC_UNREAD = "REC UNREAD";
   private static final String REC_READ   = "REC READ";

   private static final String INDEX            = "index";
   private static final String  STATUS          = "status";
   private static final String ADDRESS          = "address";
   private static final String ADDRESS_TEXT     = "address_text";
   private static final String SERVICE_DATE     = "service_center_date";
   private static final String SERVICE_TIME     = "service_center_time";
   private static final String ADDRESS_TYPE     = "address_type";
   private static final String BODY_LEN         = "body";

   /**
    * Raw map holding Integer, Boolean or String values by key; keys are missing when the header
    * had fewer fields.
    */
   private final Map params;
   private String text;
   
   /**
    * The order here defines the positional mapping; at most eight fields fit, and a ninth makes
    * keys[j] throw ArrayIndexOutOfBoundsException.
    */
   private final String[] keys =
   { 
      INDEX,
      STATUS,
      ADDRESS,
      ADDRESS_TEXT,
      SERVICE_DATE,
      SERVICE_TIME,
      ADDRESS_TYPE,
      BODY_LEN
   };
   
   public Sms(String info, String body)
   {
      // Example: `+CMGR: "REC READ","A",,"d","t",129,8` becomes `REC READ,A,,d,t,129,8`, and split
      // gives seven fields, dropping only trailing empty strings.
      String infoFields = info.replaceAll("\\+.*: |\"", "");
      List<String> fields = new LinkedList<String>(
         Arrays.asList(infoFields.split(","))
      );      
      params = new HashMap();

      // Checked before the index is inserted, so two fields are rejected even though the inserted
      // index would make three.
      if(fields.size() < 3)
            throw new  IllegalArgumentException();
      //Индекс отсутствует, подставляем 0
      if(fields.get(0).startsWith("REC"))
         fields.add(0,"0");

      // For the example, with "0" inserted, this gives index 0, status true, address A,
      // address_text empty, date d, time t, type 129 and body 8. Non-numeric index, type or body
      // throws NumberFormatException.
      for(int j=0; j< fields.size(); j++)
      {
         String field = fields.get(j);
         if(INDEX.equals(keys[j]))
            params.put(keys[j],Integer.parseInt(field));
         else if(STATUS.equals(keys[j]))
            params.put(keys[j],REC_READ.equals(field));
         else if(ADDRESS_TYPE.equals(keys[j]) || BODY_LEN.equals(keys[j]))
            params.put(keys[j],Integer.parseInt(field));
         else
            params.put(keys[j],field);
      }
      this.text = body;
   }
   
   /**
    * Defaults to 0, which is also the index inserted when the header lacks one.
    */
   public int getIndex()
   {
      Object obj = params.get(INDEX);
      return (obj != null) ? (Integer)obj : 0;
   }
   
   /**
    * True only for exactly "REC READ"; "REC UNREAD" and any other status give false.
    */
   public boolean isRead()
   {
      Object obj = params.get(STATUS);
      return (obj != null) ? (Boolean)obj : false;
   }

   public String getAddress()
   {
      return (String)params.get(ADDRESS);
   }   

   public String getAddressText()
   {
      return (String)params.get(ADDRESS_TEXT);
   }
   
   /**
    * Missing date or time fields show as "null" in the joined string.
    */
   public String getServiceCenterTime()
   {
      return (String)params.get(SERVICE_DATE) + " " + (String)params.get(SERVICE_TIME);
   }
  
   public int getAddressType()
   {
      Object obj = params.get(ADDRESS_TYPE);
      return (obj != null) ? (Integer)obj : -1;
   }

   public int getBodyLength()
   {
      Object obj = params.get(BODY_LEN);
      return (obj != null) ? (Integer)obj : -1;
   }
   
   /**
    * Body must be non-null; for example, "0041" decodes to "A". The raw text is returned only if
    * UnsupportedEncodingException is thrown.
    */
   public String getText()
   {
     try
     {
         byte[] bytes = ByteUtil.fromHex(text.trim());
         return new String(bytes, "UTF-16BE");
     }
     catch (UnsupportedEncodingException ex)
     {
      return text;
     }
   }
   
   @Override
   public String toString()
   {
      return "Sms{" + "params=" + params + ",\n text=" + getText() + '}';
   }
}
