package ru.torteza.hdw.dev.cpd;

/** Служебные операции для управления устройством.
 * 
*/
public interface DriverControl {

    /**
     * Inserts the note with the given code in one of the modes below; the other operations take
     * no arguments.
     */
    void insertNote(int code, Type mode);

    void stackOut();

    void jam();

    void recover();

    enum Type {
        /** Нормальная работа */
        NORMAL,
        /** Антивандальный режим */
        FRAUD,
        /** Защищенный режим работы */
        PROTECTED

    }
}
