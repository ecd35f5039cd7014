/*
 * Static constructor precondition checks for subclasses. Each throws IllegalArgumentException when
 * its argument is null or empty.
 */
package ru.torteza.hdw;

import org.slf4j.Logger;

import ru.torteza.io.Port;

/**
 * Класс валидации аргументов конструкторов
 */
public abstract class ArgumentValidator {
    
    //<editor-fold defaultstate="collapsed" desc="PROTECTED REQUIRE">
    protected static void requireType(String type) {
        if (type == null || type.isEmpty()) {
            throw new IllegalArgumentException("Type is not set");
        }
    }
    
    protected static void requirePortOrIp(Port port, String ip) {
        // Fails only when both are missing. A port alone, or a non-empty ip alone, is enough.
        if (port == null && (ip == null || ip.isEmpty())) {
            throw new IllegalArgumentException("Port and ip is not set");
        }
    }
    
    protected static void requireLogger(Logger logger) {
        if (logger == null) {
            throw new IllegalArgumentException("Logger is not set");
        }
    }

    /**
     * Checks run in the order type, port/ip, logger, so the first missing argument decides the
     * message.
     */
    protected static void requireAll(String type, Port port, String ip, Logger logger) {
        requireType(type);
        requirePortOrIp(port, ip);
        requireLogger(logger);
    }
    //</editor-fold>
}
