/*
 * Three font styles, without the JSON names or AWT constants that Font.Style carries.
 */
package ru.torteza.hdw.dev.printer.ticket.ipp;

public enum FontStyle {
    PLAIN, BOLD, ITALIC
}
