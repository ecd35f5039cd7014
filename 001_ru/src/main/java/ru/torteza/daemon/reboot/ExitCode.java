package ru.torteza.daemon.reboot;

/**
 * Код завершения приложения. Код становится кодом выхода процесса и пишется в .app.exitcode, по нему
 * внешний запускатель решает, что делать дальше. Коды 1 (второй экземпляр), 2 (ошибка старта) и 100
 * (приложение работает) заняты Application и ObvarelApplication.
 */
public enum ExitCode
{
    SHUTDOWN_SOFTWARE(0),
    RESTART_SOFTWARE(3),
    REBOOT_DEVICE(4),
    SHUTDOWN_DEVICE(5),
    UPDATE_APP(6),
    UPDATE_RES(7);

    private final int code;

    ExitCode(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
