package ru.torteza.hdw.dev.epp;

/**
 * Данные для создания объекта EPP
 *
 */
public class EppOptions {

    private int completeLength;

    public EppOptions(int completeLength) {
        if (completeLength < 0 || completeLength > 12) {
            throw new IllegalArgumentException("Lengnt must be in range 0..12");
        }
        this.completeLength = completeLength;

    }

    /**
     * Позволяет узнать настройку определения полного ввода PIN+ENTER.
     *
     * @return значение 0 - генерация события ENTER сбрасывается (решение об окончании ввода принимается приложением на основании анализа ключей), 1-12 - генерация события ENTER разрешена.
     */
    public int getCompleteLength() {
        return completeLength;
    }

    @Override
    public String toString() {
        return "EppOptions{"
               + "completeLength="
               + completeLength
               + '}';
    }

}
