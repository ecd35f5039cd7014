package ru.torteza.hdw.dev.epp;

public class EppSystemProp {

    /**
     * Возвращает сбрасывать ли инициализацию шифрующего PIN-ПАДА
     * или нет
     *
     * @return true - сбрасывать, false - нет
     */
    public static final boolean isEppReset() {
        return Boolean.parseBoolean(System.getProperty("epp.reinit.reset"));
    }

    /**
     * Возвращает частоту проверки порта шифрующего PIN-ПАДА
     *
     * @return частоту в часах, ноль означает не проверять
     */
    public static final int getPortResetFreq() {
        return getIntValue("epp.reinit.freq", 0, 0, 24);
    }

    private static int getIntValue(String key, int def, int min, int max) {
        int value = def;
        String property = System.getProperty(key);
        try {
            if (property != null) {
                value = Integer.parseInt(property);
            }
        } catch (NumberFormatException ex) {
        }
        return checkRange(value, min, max);
    }

    private static int checkRange(int val, int min, int max) {
        if (min > 0 && val < min) {
            return min;
        }
        if (max > 0 && val > max) {
            return max;
        }
        return val;
    }
}
