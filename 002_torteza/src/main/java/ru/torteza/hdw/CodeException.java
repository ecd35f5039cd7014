/*
 * Checked exception that carries an integer error code, with or without a message; getError
 * returns the code.
 */
package ru.torteza.hdw;

public class CodeException extends Exception{

    private final int error;

    public CodeException(int error) {
        this.error = error;
    }

    public int getError() {
        return error;
    }

    public CodeException(int error, String message) {
        super(message);
        this.error = error;
    }


    
}
