package ru.torteza.hdw.dev.keyboard;

/**
 * Dummy-клавиатура: ничего не делает и всегда возвращает 0.
 */
public class VoidExtKeyboard extends ExtKeyboard
{
   public VoidExtKeyboard()
   {
      super();
   }

   @Override
   public int getFocus(ExtKeyboardKeyListener newListener)
   {
      // 0 equals ErrorCodes.OK. The listener is ignored and never called.
      return 0;
   }

   @Override
   public int disable()
   {
      return 0;
   }
}
