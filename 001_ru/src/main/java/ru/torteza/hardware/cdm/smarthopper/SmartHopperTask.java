/*
 * Work item run on SmartHopperDispenser's thread ahead of device polling.
 */
package ru.torteza.hardware.cdm.smarthopper;

interface SmartHopperTask {

    void execute() throws InterruptedException;
}
