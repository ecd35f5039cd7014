package ru.torteza.daemon.reboot;

import java.io.Serializable;
import java.util.Date;

/**
 * Описывает команду, по которой происходит перезагрузка клиента (завершение работы)
 */
public class ExitAction implements Serializable
{
    /**
     * Fixed version id of the serialized form; every field must stay serializable.
     */
    static final long serialVersionUID = 1L;
    
    /**
     * Set to the moment of construction, not to when the exit actually happens.
     */
    private final Date performed; //когда команда создана
    private final ExitCode exitCode;  //код команды
    private final ActionCause actionCause;  //причина, по которой будет происходить перезагрузка/выход из приложения

    public ExitAction(ExitCode exitCode, ActionCause actionCause)
    {
        // Both parts are required, so the getters never return null.
        if(exitCode == null)
            throw new IllegalArgumentException("ExitCode is null");
        if(actionCause == null)
            throw new IllegalArgumentException("ActionCause is null");
        
        this.performed = new Date();
        this.exitCode = exitCode;
        this.actionCause = actionCause;
    }

    /**
     * @return код завершения
     */
    public ExitCode getExitCode()
    {
        return exitCode;
    }

    /**
     * @return причина, по которой осуществлена перезагрузка
     */
    public ActionCause getActionCause()
    {
        return actionCause;
    }

    /**
     * @return время создания команды
     */
    public Date getPerformed()
    {
        return performed;
    }
    
    @Override
    public String toString()
    {
        return "ExitAction{" 
                + "performed=" + performed 
                + ", exitCode=" + exitCode
                + ", actionCause=" + actionCause 
                + '}';
    }
}
