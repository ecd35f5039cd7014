/*
 * Abstract keyboard whose getFocus and disable return int codes; a static field holds the current
 * instance, null until setInstance.
 */
package ru.torteza.hdw.dev.keyboard;

/**
 * Управление внешней клавиатурой.
 *
 */
public abstract class ExtKeyboard
{
   private static ExtKeyboard instance = null;

   public static ExtKeyboard getInstance()
   {
      return instance;
   }

   public static void setInstance(ExtKeyboard obj)
   {
      instance = obj;
   }

   public abstract int getFocus(ExtKeyboardKeyListener newListener);
   public abstract int disable();
}
