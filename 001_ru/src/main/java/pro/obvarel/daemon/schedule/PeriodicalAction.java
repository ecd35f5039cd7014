package pro.obvarel.daemon.schedule;

import java.time.LocalTime;

/**
 * Периодическое действие
 */
public interface PeriodicalAction {

    /**
     * Уникальный токен задания
     */
    String getToken();

    /**
     * @return Ближайшее время следующего запуска, null - запуск не назначен
     */
    LocalTime getScheduledTime();

    /**
     * Выполнение задачи
     */
    void execute();
}
