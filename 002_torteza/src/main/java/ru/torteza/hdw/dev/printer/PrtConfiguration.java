/*
 * Mutable bean holding a printer class string and one sub-configuration per printer family: IPP,
 * POS and KKM. PrinterFactory.creatDriver reads prtClass and then only the matching
 * sub-configuration, so only that one needs to be set and the others may stay null.
 */
package ru.torteza.hdw.dev.printer;

import ru.torteza.hdw.dev.printer.ipp.IppPrtConfiguration;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtConfiguration;
import ru.torteza.hdw.dev.printer.pos.PosPrtConfiguration;

public class PrtConfiguration {

    /**
     * Should hold one of the PrinterFactory.PRINTER_TYPE_* values. The setter does not check it,
     * so a bad value only fails later in creatDriver.
     */
    private String prtClass;
    private IppPrtConfiguration ippPrtConfiguration;
    private PosPrtConfiguration posPrtConfiguration;
    private KkmPrtConfiguration kkmPrtConfiguration;

    public String getPrtClass() {
        return prtClass;
    }

    public void setPrtClass(String prtClass) {
        this.prtClass = prtClass;
    }

    public IppPrtConfiguration getIppPrtConfiguration() {
        return ippPrtConfiguration;
    }

    public void setIppPrtConfiguration(IppPrtConfiguration ippPrtConfiguration) {
        this.ippPrtConfiguration = ippPrtConfiguration;
    }

    public PosPrtConfiguration getPosPrtConfiguration() {
        return posPrtConfiguration;
    }

    public void setPosPrtConfiguration(PosPrtConfiguration posPrtConfiguration) {
        this.posPrtConfiguration = posPrtConfiguration;
    }

    public KkmPrtConfiguration getKkmPrtConfiguration() {
        return kkmPrtConfiguration;
    }

    public void setKkmPrtConfiguration(KkmPrtConfiguration kkmPrtConfiguration) {
        this.kkmPrtConfiguration = kkmPrtConfiguration;
    }

    /**
     * Each sub-configuration is rendered through its own toString, and unset ones appear as
     * "null".
     */
    @Override
    public String toString() {
        return "PrtConfiguration{" +
                "prtClass=" + prtClass +
                ", ippPrtConfiguration=" + ippPrtConfiguration +
                ", posPrtConfiguration=" + posPrtConfiguration +
                ", kkmPrtConfiguration=" + kkmPrtConfiguration +
                '}';
    }

}
