package ru.torteza.hdw.dev.cpd;

/** Служебные операции для управления устройством.
 * 
*/
public interface DriverControl {

    /**
     * Switches the given type to one of the modes below; the other operations take no arguments.
     */
    void setMode(int type, Type mode);

    void activate();

    void deactivate();

    void reset();

    enum Type {
        /** Нормальная работа */
        NORMAL,
        /** Антивандальный режим */
        FRAUD,
        /** Защищенный режим работы */
        PROTECTED

    }
}
