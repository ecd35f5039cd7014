package ru.torteza.hdw.dev.cvd;

import ru.torteza.hdw.base.Device;

public interface CardDispenser extends Device {

    /**
     * Проверяет наличие модулей 1 - дополнительного сканера, 2 - RFID
     * @param module проверяемый модуль
     */
    public boolean isEquipped(Module module);


    public void dispense(DispenseOperation operation) throws DispenseException;


    /**
     * Values accepted by isEquipped. Barcode is the additional scanner.
     */
    public enum Module {
        /** Дополнительный сканер */ Barcode,
        /** RFID */ Rfid
    }

}
