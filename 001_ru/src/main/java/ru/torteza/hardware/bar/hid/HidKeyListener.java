/*
 * Turns raw key events from an input device into characters for a barcode output: only key-press
 * events are used, a static table maps key codes to a plain and a shifted character, and a pressed
 * Shift key selects the shifted one for the next key only. Unknown codes are logged and skipped,
 * and null events are counted and reported only periodically.
 */
package ru.torteza.hardware.bar.hid;

import com.alneria.input.evdev.InputEvent;
import com.alneria.input.evdev.InputListener;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

import ru.torteza.hdw.dev.barcode.BarcodeOutput;

public class HidKeyListener implements InputListener
{
    /**
     * Shared by all instances and filled once in the static block; letters use the one-argument
     * KeyCharacterSet, whose shifted form is the upper-case letter.
     */
    private static final Map<Short, KeyCharacterSet> KEY_MAP = new HashMap<>();
    static
    {
        //Цифры
        KEY_MAP.put((short)2, new KeyCharacterSet('1', '!'));
        KEY_MAP.put((short)3, new KeyCharacterSet('2', '@'));
        KEY_MAP.put((short)4, new KeyCharacterSet('3', '#'));
        KEY_MAP.put((short)5, new KeyCharacterSet('4', '$'));
        KEY_MAP.put((short)6, new KeyCharacterSet('5', '%'));
        KEY_MAP.put((short)7, new KeyCharacterSet('6', '^'));
        KEY_MAP.put((short)8, new KeyCharacterSet('7', '&'));
        KEY_MAP.put((short)9, new KeyCharacterSet('8', '*'));
        KEY_MAP.put((short)10, new KeyCharacterSet('9', '('));
        KEY_MAP.put((short)11, new KeyCharacterSet('0', ')'));
        
        //Буквы
        KEY_MAP.put((short)30, new KeyCharacterSet('a'));
        KEY_MAP.put((short)48, new KeyCharacterSet('b'));
        KEY_MAP.put((short)46, new KeyCharacterSet('c'));
        KEY_MAP.put((short)32, new KeyCharacterSet('d'));
        KEY_MAP.put((short)18, new KeyCharacterSet('e'));
        KEY_MAP.put((short)33, new KeyCharacterSet('f'));
        KEY_MAP.put((short)34, new KeyCharacterSet('g'));
        KEY_MAP.put((short)35, new KeyCharacterSet('h'));
        KEY_MAP.put((short)23, new KeyCharacterSet('i'));
        KEY_MAP.put((short)36, new KeyCharacterSet('j'));
        KEY_MAP.put((short)37, new KeyCharacterSet('k'));
        KEY_MAP.put((short)38, new KeyCharacterSet('l'));
        KEY_MAP.put((short)50, new KeyCharacterSet('m'));
        KEY_MAP.put((short)49, new KeyCharacterSet('n'));
        KEY_MAP.put((short)24, new KeyCharacterSet('o'));
        KEY_MAP.put((short)25, new KeyCharacterSet('p'));
        KEY_MAP.put((short)16, new KeyCharacterSet('q'));
        KEY_MAP.put((short)19, new KeyCharacterSet('r'));
        KEY_MAP.put((short)31, new KeyCharacterSet('s'));
        KEY_MAP.put((short)20, new KeyCharacterSet('t'));      
        KEY_MAP.put((short)22, new KeyCharacterSet('u'));
        KEY_MAP.put((short)47, new KeyCharacterSet('v'));
        KEY_MAP.put((short)17, new KeyCharacterSet('w'));
        KEY_MAP.put((short)45, new KeyCharacterSet('x'));
        KEY_MAP.put((short)21, new KeyCharacterSet('y'));
        KEY_MAP.put((short)44, new KeyCharacterSet('z'));
        
        //Спецсимволы
        KEY_MAP.put((short)41, new KeyCharacterSet('`', '~'));
        KEY_MAP.put((short)26, new KeyCharacterSet('[', '{'));
        KEY_MAP.put((short)27, new KeyCharacterSet(']', '}'));
        KEY_MAP.put((short)43, new KeyCharacterSet('\\', '|'));
        KEY_MAP.put((short)52, new KeyCharacterSet('.', '>'));
        KEY_MAP.put((short)51, new KeyCharacterSet(',', '<'));
        KEY_MAP.put((short)53, new KeyCharacterSet('/', '?'));
        // Mapped without a Shift variant, so the one-argument constructor gives the same character
        // for both states.
        KEY_MAP.put((short)66, new KeyCharacterSet((char)29));
        
        //Спецклавиши
        KEY_MAP.put((short)40, new KeyCharacterSet('\'', '"'));
        KEY_MAP.put((short)39, new KeyCharacterSet(';', ':'));
        KEY_MAP.put((short)13, new KeyCharacterSet('=', '+'));
        KEY_MAP.put((short)12, new KeyCharacterSet('-', '_'));
        
        //Перевод строки
        KEY_MAP.put((short)28, new KeyCharacterSet((char) 10));
        KEY_MAP.put((short)96, new KeyCharacterSet((char) 10));
    }
    
    private final BarcodeOutput control;
    private final Logger logger;
    
    /**
     * Set by a Shift press and cleared after the next non-Shift key press, mapped or not; Shift
     * releases do not clear it, since only events with value 1 reach this code.
     */
    private boolean shiftPressed; //Нажата ли клавиша Shift
    /**
     * Counts null events only; real events never change it.
     */
    private int eventCount; //Счетчик пустых событий
    
    public HidKeyListener(BarcodeOutput control, Logger logger)
    {
        if(control == null)
            throw new IllegalArgumentException("Control is null");
        if(logger == null)
            throw new IllegalArgumentException("Logger is null");
        
        this.control = control;
        this.logger = logger;
    }
    
    @Override
    public void onEvent(InputEvent e)
    {
        // Null events write to the output only at counts 0, 10,000,000, 20,000,000 and so on, so
        // the first one is always reported and later ones are throttled.
        if(e == null)
        {
            //Сообщаем о каждом 10000000-м пустом событии
            if(eventCount % 10000000 == 0) 
            {
                logger.error("Event is null?, count={}", eventCount);
                control.writeString("Null event, count="+eventCount);
            }
            eventCount++;
            // Past Integer.MAX_VALUE the increment wraps negative; resetting to 0 keeps the modulo
            // check working, so the next null event is reported again.
            if(eventCount < 0)
                eventCount = 0;
            return;
        }     
        
        //Обрабатываем только событие нажатия на клавишу
        if((e.getType() == 1) && (e.getValue() == 1))
        {
            //Запоминаем нажатие клавиши Shift
            if(e.getCode() == 42 || e.getCode() == 54)
                shiftPressed = true;
            else 
            {
                // Keys missing from KEY_MAP put nothing on the output and only produce an error
                // log.
                KeyCharacterSet set = KEY_MAP.get(e.getCode());
                if(set == null) 
                    logger.error("Mapping is not found: {}", e);
                else
                    control.writeChar(shiftPressed ? set.getUpper() : set.getNormal());
                // Shift is cleared here even when the mapping is missing, so it never carries past
                // one key.
                shiftPressed = false;
            }
        }
    }
}
