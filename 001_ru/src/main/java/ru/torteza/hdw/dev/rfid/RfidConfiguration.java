/*
 * Holds one RFID device entry: type, port, optional power, position number and converter name.
 * SnakeYAML fills it through the setters, and properties parsing uses the four-argument
 * constructor. validate enforces the fields the loaders need before a factory is chosen by type.
 */
package ru.torteza.hdw.dev.rfid;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepGettersSetters;

import ru.torteza.hdw.CreatingException;

@Keep
@KeepClassMembers
@KeepGettersSetters
public class RfidConfiguration {

    public RfidConfiguration() {
    }

    /**
     * converter stays null here; only setConverter sets it.
     */
    public RfidConfiguration(String type, String port, Integer power, int number) {
        this.type = type;
        this.port = port;
        this.power = power;
        this.number = number;
    }

    private String type;
    private String port;
    /**
     * Null means not configured; callers supply a fallback through getPowerDefault.
     */
    private Integer power;
    /**
     * Position of the entry in its source list, assigned by the loaders from 0. validate does not
     * check it and toString does not print it.
     */
    private int number;
    private String converter;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public Integer getPower() {
        return power;
    }

    public void setPower(Integer power) {
        this.power = power;
    }

    /**
     * E.g. an unset power with default 100 gives 100, while a power set to 0 gives 0.
     */
    public int getPowerDefault(int defaultValue) {
        return power != null ? power : defaultValue;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getConverter() {
        return converter;
    }

    public void setConverter(String converter) {
        this.converter = converter;
    }

    /**
     * Called from Configuration.validate. A type of only spaces fails, an empty port string
     * passes, and power 0 is accepted while -1 throws.
     */
    void validate() throws CreatingException {
        if (type == null || type.isBlank())
            throw new CreatingException("Type is not set");
        if (port == null)
            throw new CreatingException("Port is not set");
        if (power != null && power < 0)
            throw new CreatingException("Wrong power: " + power);
    }

    @Override
    public String toString() {
        return "RfidConfiguration{" +
                "type='" + type + '\'' +
                ", port='" + port + '\'' +
                ", power=" + power +
                ", converter=" + converter +
                '}';
    }
}
