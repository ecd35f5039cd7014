package ru.torteza.hdw.dev.keyboard;

/**
 * Пустая реализация ExtKeyboardKeyListener; переопределите нужные функции.
 */
public abstract class ExtKeyboardKeyAdapter implements ExtKeyboardKeyListener
{
   /**
    * The class stays abstract, so it must be subclassed even when nothing is overridden.
    */
   @Override
   public void pressKey(char key){}

   @Override
   public void pressKey(ControlKey controlKey){}
}
