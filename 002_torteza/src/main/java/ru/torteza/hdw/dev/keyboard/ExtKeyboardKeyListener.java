/*
 * Callback that receives either a character key or a ControlKey press.
 */
package ru.torteza.hdw.dev.keyboard;

public interface ExtKeyboardKeyListener
{
   public void pressKey(char key);
   public void pressKey(ControlKey controlKey);
}
