/*
 * Turns numeric operation types, box types and box feature bit masks into display text from the
 * package's "messages" resource bundle, falling back to the lookup key when no text is found.
 */
package ru.torteza.storage.cash;

import java.util.ResourceBundle;

public class StoreMsg {
    
    
    /**
     * Loaded once when the class is initialised; if the bundle is missing, class initialisation
     * itself fails.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle(StoreMsg.class.getPackage().getName()+".messages");
    
    public static String operTypeAsStr(int type) {
        String key = "operation."+type;
        try {
            return bundle.getString(key); 
        } catch (Exception ex) {
            return key; //Текст по-умолчанию
        }
    }
    
    public static String boxTypeAsStr(int type) {
        String key = "type."+type;
        try {
            return bundle.getString(key);
        } catch (Exception ex) {
            return key; 
        }
    }
    
    public static String boxFeaturesAsStr(int features) {
        if (features == 0) 
            return ""; 
        
        StringBuilder res = new StringBuilder();
        
        // Only bits 0..6 are checked, so higher bits are ignored. For example, features 5 yields
        // the texts for keys feature.0x0001 and feature.0x0004, joined by ", ".
        for (int i = 0; i < 7; i++) {
            int flag = 1 << i;
            if ( (features & flag) > 0 ) {
                if (res.length() > 0) {
                    res.append(", ");
                }
                res.append(getFlag(flag));
            }
        }
                
        return res.toString();
    }

    public static String getFlag(int flag) {
        // The flag is written as four hex digits, so flag 16 looks up feature.0x0010.
        String key = "feature."+String.format("0x%04x", flag);
        try {
            return bundle.getString(key);
        } catch (Exception ex) {
            return key;
        }
    }
    
}
