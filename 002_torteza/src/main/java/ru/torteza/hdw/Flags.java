/*
 * Renders an integer flag value as text from a ".flags" resource bundle that Util.getBundle picks
 * for a context class, with BUNDLES passed in as its cache.
 */
package ru.torteza.hdw;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Flags{

    private final static String WRONG_KEY = "W/K";
    // cache resource bundles
    private final static Map<String, ResourceBundle> BUNDLES = new HashMap<String, ResourceBundle>();



    private Flags(){

    }


    public static String asString(Class context, String key, int flags){
        ResourceBundle rb = Util.getBundle(BUNDLES, context, ".flags");
        try{
            // Required entries: key.count gives how many low bits to scan (decimal), and key.mask
            // gives which of them to show (hex). If key.drops is true, bits that are clear are
            // named as well.
            int count = Integer.parseInt(rb.getString(key + ".count"));
            int mask = Integer.parseInt(rb.getString(key + ".mask"), 16);
            String dropKey = key+".drops";
            boolean drops = rb.containsKey(dropKey)
                          ? Boolean.parseBoolean(rb.getString(dropKey))
                          : false;
            String valueKey = key+".value."+String.format("%X", flags);
            // A whole-value entry such as key.value.1A takes precedence over the bit-by-bit text.
            if (rb.containsKey(valueKey)){
                return rb.getString(valueKey);
            }
            StringBuilder sb = new StringBuilder();
            int curr = 1;
            // Bit names come from key.<bit in hex>.1 or .0. With count 3, mask 5 and flags 1, bit
            // 1 gives key.1.1, bit 2 is skipped, and bit 4 gives key.4.0 only when drops is set;
            // the names are joined by commas.
            for (int i = 0; i < count; i++){
                if ((curr & mask) != 0){
                    boolean set = (curr & flags) != 0;
                    String bv = null;
                    if (set){
                        bv = rb.getString(key+"."+String.format("%X", curr)+".1");
                    }
                    else if (drops){
                        bv = rb.getString(key+"."+String.format("%X", curr)+".0");
                    }
                    if (bv != null){
                        if (sb.length() != 0){
                            sb.append(",");
                        }
                        sb.append(bv);
                    }
                }
                curr <<= 1;
            }
            return sb.toString();
        }
        catch (NumberFormatException ex){
            ex.printStackTrace();
            return WRONG_KEY;
        }
        catch (MissingResourceException ex){
            ex.printStackTrace();
            return WRONG_KEY;
        }
    }


}
