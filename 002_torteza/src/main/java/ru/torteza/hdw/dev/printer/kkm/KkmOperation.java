/*
 * Four constants naming KKM report operations; the enum holds no data or behaviour.
 */
package ru.torteza.hdw.dev.printer.kkm;

public enum KkmOperation {
    FormReportX,
    FormReportZ,
    FormReportZMem,
    CloseReportZToMem,
}
