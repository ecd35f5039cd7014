package ru.torteza.hdw.dev.printer.kkm;

/**
 * Опции для КОРД или просто принтера
 */

public class KkmPrtOptions {
    /**
     * Отсутствие презентера
     */
    public static final int PRESENTER_MODE_NONE = 0;

    /**
     * Презентер выносит чек
     */
    public static final int PRESENTER_MODE_TAKE = 1;

    /**
     * Презентер складывает чек
     */
    public static final int PRESENTER_MODE_GIVE = 2;

    /**
     * When true, KkmPrinter reports class 0, returns no KKM module and answers state requests with
     * requestPrnState.
     */
    private final boolean printerMode;
    private final int width;
    private final int scroll;
    /**
     * Passwords and presenterMode are used only in KKM mode. presenterMode is expected to be one
     * of PRESENTER_MODE_*.
     */
    private final String password1;
    private final String password2;
    private final int presenterMode;
    private final int paperNearEndAction;

    /**
     * No validation: width, scroll and presenterMode are stored as given, and passwords may be
     * null.
     */
    public KkmPrtOptions(boolean printerMode, int width, int scroll, String password1, String password2, int presenterMode) {
        this.printerMode = printerMode;
        this.width = width;
        this.scroll = scroll;

        this.password1 = password1;
        this.password2 = password2;
        this.presenterMode = presenterMode;
        this.paperNearEndAction = 0;
    }

    /**
     * Options read from printer.properties: no passwords; paperNearEndAction 1 reports paper near
     * end as paper end.
     */
    public KkmPrtOptions(boolean printerMode, int width, int scroll, int presenterMode, int paperNearEndAction) {
        this.printerMode = printerMode;
        this.width = width;
        this.scroll = scroll;
        this.password1 = null;
        this.password2 = null;
        this.presenterMode = presenterMode;
        this.paperNearEndAction = paperNearEndAction;
    }

    /**
     * Обозначает, какой режим работы принтера выбрать: принтер или КОРД
     *
     * @return true для принтера, false для КОРД
     */
    public boolean isPrinterMode() {
        return printerMode;
    }

    /**
     * Ширина строки чека
     */
    public int getWidth() {
        return width;
    }

    /**
     * Строк на прокрутку
     */
    public int getScroll() {
        return scroll;
    }

    public int getPaperNearEndAction() {
        return paperNearEndAction;
    }

    //region Для КОРД

    public String getPassword1() {
        return password1;
    }

    public String getPassword2() {
        return password2;
    }

    public int getPresenterMode() {
        return presenterMode;
    }

    //endregion
}
