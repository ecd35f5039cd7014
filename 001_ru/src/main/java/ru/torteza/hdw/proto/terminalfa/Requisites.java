/*
 * Holds registry and tax numbers plus three flag words, each wrapped in a BitMask with its own key
 * string.
 */
package ru.torteza.hdw.proto.terminalfa;

import ru.torteza.hdw.BitMask;

public class Requisites {
    private final String registryNum;
    private final String taxNum;
    private final BitMask workMode;
    private final BitMask taxMode;
    private final BitMask agentMode;
    
    public Requisites(String registryNum, String taxNum, int workMode, int taxMode, int agentMode) {
        this.registryNum = registryNum;
        this.taxNum = taxNum;
        // Only taxMode has a getter. workMode is read only through isWorkModeSet, and agentMode
        // appears only in toString.
        this.workMode = new BitMask(Requisites.class, "wm", workMode);
        this.taxMode = new BitMask(Requisites.class, "tm", taxMode);
        this.agentMode = new BitMask(Requisites.class, "am", agentMode);
    }

    public String getRegistryNum() {
        return registryNum;
    }

    public boolean isWorkModeSet(){
        // True when the work-mode mask intersects 0x04.
        return workMode.intersects(0x04);
    }

    public BitMask getTaxMode() {
        return taxMode;
    }

    @Override
    public String toString() {
        return "Requisites{" + "registryNum='" + registryNum + "', taxNum='" + taxNum + "', workMode=" + workMode + ", taxMode=" + taxMode + ", agentMode=" + agentMode + '}';
    }
}
