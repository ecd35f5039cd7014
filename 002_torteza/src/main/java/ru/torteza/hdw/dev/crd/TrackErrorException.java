package ru.torteza.hdw.dev.crd;

/**
 * Ошибка трека, повторите считывание
 */
public class TrackErrorException extends Exception{

    /**
     * A fixed serialVersionUID keeps the serialized form compatible while no fields are added.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Initializes instance of {@code TrackErrorException}
     */
    public TrackErrorException(){
    }
    
    /**
     * Initializes instance of {@code TrackErrorException}
     * @param message exception message
     */
    public TrackErrorException(String message){
        super(message);
    }
    
    /**
     * Initializes instance of {@code TrackErrorException}
     * @param message exception message
     * @param cause exception cause
     */
    public TrackErrorException(String message, Throwable cause){
        super(message, cause);
    }
    
    /**
     * Initializes instance of {@code TrackErrorException}
     * @param cause exception cause
     */
    public TrackErrorException(Throwable cause){
        super(cause);
    }
}
