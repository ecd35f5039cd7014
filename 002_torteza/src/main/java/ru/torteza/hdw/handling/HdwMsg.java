/*
 * Turns keys and device codes into text from the resource bundle named after this package plus
 * ".messages", loaded once when the class initialises. Each lookup builds a dotted key and passes
 * it to get, which catches any exception and returns the key itself, so a missing entry shows the
 * raw key instead of failing.
 */
package ru.torteza.hdw.handling;

import java.util.ResourceBundle;

public class HdwMsg {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(HdwMsg.class.getPackage().getName() + ".messages");

    public static String get(String key){
        try{
            return BUNDLE.getString(key);
        } catch(Exception ex){
            return key;
        }
    }

    /**
     * Returns null for null input; otherwise the state text followed by the flag text in brackets,
     * such as "<state text>[OK]" when flags are 0.
     */
    public static String getState(DeviceState state){
        if(state == null){
            return null;
        }
        
        String stateString = getState(state.getDeviceClass(), state.getState());
        String flags = getFlags(state.getDeviceClass(), state.getFlags());
        return stateString+"["+flags+"]";
    }
    
    public static String getState(int deviceClass, int state){
        // Non-positive states are shared across device classes, so state -2 looks up "state.-2",
        // while a positive state 5 for class 3 looks up "state.3.5".
        String devClass = state <= 0 ? "" : deviceClass+".";
        return get("state."+devClass+state);
    }

    public static String getStateTitle(int deviceClass, int state){
        String devClass = state <= 0 ? "" : deviceClass+".";
        return get("state.title."+devClass+state);
    }

    public static String getFraudMarker(int markerId){
        return get("fraud."+markerId);
    }

    public static String getBvrEvent(int eventId){
        return get("bvr.event."+eventId);
    }
    
    public static String getFlags(int deviceClass, int flags){
        if(flags == 0){
            return "OK";
        }
        
        StringBuilder res = new StringBuilder();
        // Checks only bits 0 to 15, lowest first, joining each set bit's text with ", "; for class
        // 2 and flags 0x0005 it reads keys "flag.2.0x0001" and "flag.2.0x0004".
        for(int i=0; i < 16; i++){
            int flag = 1 << i;
            if((flags & flag) > 0){
                if(res.length() > 0){
                    res.append(", ");
                }
                res.append(getFlag(deviceClass, flag));
            }
        }
        return res.toString();
    }
    
    public static String getFlag(int deviceClass, int flag){
        // Flag values are written as 0x plus four lowercase hex digits, so flag 16 becomes
        // "0x0010".
        String key = "flag."+deviceClass+"."+String.format("0x%04x", flag);
        return get(key);
    }

    public static String getFlagsTitle(int deviceClass, int flags){
        if(flags == 0){
            return "OK";
        }

        StringBuilder res = new StringBuilder();
        for(int i=0; i < 16; i++){
            int flag = 1 << i;
            if((flags & flag) > 0){
                if(res.length() > 0){
                    res.append(", ");
                }
                res.append(getFlagTitle(deviceClass, flag));
            }
        }
        return res.toString();
    }

    public static String getFlagTitle(int deviceClass, int flag){
        String key = "flag.title."+deviceClass+"."+String.format("0x%04x", flag);
        return get(key);
    }

    public static String getSensor(int sensorType){
        return get("sensor."+sensorType);
    }

    public static String getSensorEvent(int sensorType, int eventId){
        return get("sensor.event."+sensorType+"."+eventId);
    }

}
