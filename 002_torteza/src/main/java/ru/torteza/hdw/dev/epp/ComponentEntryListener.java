/*
 * Key listener that also reports password and component entry and keypad layout switches.
 */
package ru.torteza.hdw.dev.epp;

public interface ComponentEntryListener extends EppKeyListener {

    public static enum KeyboardLayout {
        digit, alphabetic
    }

    public void onPasswordIntroduced();

    public void onComponentIntroduced();

    public void onKeyboardLayout(KeyboardLayout type);
}
