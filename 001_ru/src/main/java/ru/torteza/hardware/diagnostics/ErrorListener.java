package ru.torteza.hardware.diagnostics;

/**
 * Receives reports from ErrorTracker; the message is never null.
 */
public interface ErrorListener 
{
    //Сообщаем об ошибке
    public void onError(String message);
    
    //Сообщаем о проблеме
    public void onProblem(String message);
    
}
