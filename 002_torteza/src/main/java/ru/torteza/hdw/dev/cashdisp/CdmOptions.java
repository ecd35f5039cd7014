/*
 * Holds dispenser options. It declares no fields, so sections create it empty and write nothing
 * for it.
 */
package ru.torteza.hdw.dev.cashdisp;

public class CdmOptions {
}
