package ru.torteza.hardware.diagnostics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Уведомляет об ошибках и проблемах в работе приложения.
 * ErrorListener регистрируется для получения уведомления.
 * Для единичных событий предусмотрена защита от дублирования сообщений
 */
public final class ErrorTracker 
{
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.hardware.diagnostics.ErrorTracker");
    
    /**
     * Hashes of messages already sent once. The set grows with each distinct message and is never
     * cleared.
     */
    private static final Set<Integer> knownErrorHashes = new HashSet<>();
    private static final Map<Integer, Long> lastSeen = new HashMap<>();
    
    //Listener
    private static ErrorListener listener;

    //Регистрация слушателя
    public static void setListener(ErrorListener newListener)
    {
        if(newListener == null)
            throw new IllegalArgumentException("Listener is null");
        // Replaces any earlier listener; only one is kept.
        listener = newListener;
    }

    /**
     * Сообщаем об ошибке
     * @param message сообщение
     */
    public static void reportError(String message)
    {
        logger.info("Error: {}", message);
        // Without a listener, or with a null message, it is only logged.
        if(message != null && listener != null)
            listener.onError(message);
    }
    
    /**
     * Сообщаем о проблеме
     * @param message сообщение
     */
    public static void reportProblem(String message)
    {
        logger.info("Problem: {}", message);
        if(message != null && listener != null)
            listener.onProblem(message);
    }
    
    /**
     * Сообщаем о проблеме единожды
     * @param message сообщение
     */
    public static void reportProblemOnce(String message)
    {
        logger.info("Problem: {}", message);
        if(message == null)
            return;
        // Duplicates are matched by hashCode, so different messages with equal hashes count as
        // one.
        int hash = message.hashCode();
        if(knownErrorHashes.contains(hash)) 
            return;
        
        // Recorded even if no listener is set yet, so a later listener never receives this
        // message.
        knownErrorHashes.add(hash);
        reportProblem(message);
    }
    
}
