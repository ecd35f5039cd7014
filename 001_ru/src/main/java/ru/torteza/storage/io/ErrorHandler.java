/*
 * Callback that receives exceptions the serializators catch and report instead of throwing.
 */
package ru.torteza.storage.io;

public interface ErrorHandler {

    void handle(Exception ex);
}
