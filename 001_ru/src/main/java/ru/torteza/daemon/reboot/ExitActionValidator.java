/*
 * Rejects a null exit action with IllegalArgumentException; any non-null action passes unchanged.
 */
package ru.torteza.daemon.reboot;

/**
 * Проверяет задачу перозагрузки/завершения на корректность
 */
public class ExitActionValidator
{
    public static void validate(ExitAction action)
    {
        if(action == null)
            throw new IllegalArgumentException("Reboot action is not set");
    }
    
}
