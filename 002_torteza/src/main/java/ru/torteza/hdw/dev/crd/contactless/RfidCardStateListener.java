package ru.torteza.hdw.dev.crd.contactless;

/**
 * In BaseContactlessReader these callbacks run on the task bus thread, once per detected card, not
 * on the polling thread.
 */
public interface RfidCardStateListener {

    /**
     * Карта активна и доступна для работы
     */
    int STATE_ACTIVE = 0;
    /**
     * Карта неактивна ожидается действие с ней
     */
    int STATE_IDLE = 1;
    /**
     * Карта неактивна и ожидает удаления
     */
    int STATE_HALT = 2;

    /**
     * В поле отсутствует карт
     */
    int STATE_NO_CARD = 3;


    /**
     * При активации в поле была обнаружена карта
     *
     * @param card информация об обнаруженной карте
     */
    public void onMifareClassicActivate(MifareClassic card);


    /**
     * При активации в поле была обнаружена карта
     *
     * @param card информация об обнаруженной карте
     */
    public void onMifareUltralightActivate(MifareUltralight card);

}
