/*
 * Empty options holder, passed to driver constructors and configurations.
 */
package ru.torteza.hdw.dev.sensors;

public class SensorOptions {
}
