package ru.torteza.hardware.bar.hid;

/**
 * Сопоставление значений нажатия одной клавиши разным символам: 1 - 1 или !,
 * s - s или S
 */
public class KeyCharacterSet
{
    private Character normal; //Символ без нажатия Shift
    private Character upper; //Символ с нажатием Shift

    public KeyCharacterSet(Character c)
    {
        // The upper form comes from Character.toUpperCase. For non-letters such as line feed it
        // equals the normal form.
        this(c, Character.toUpperCase(c));
    }

    public KeyCharacterSet(Character normal, Character upper)
    {
        this.normal = normal;
        this.upper = upper;
    }

    public Character getNormal()
    {
        return normal;
    }

    public Character getUpper()
    {
        return upper;
    }

    @Override
    public String toString()
    {
        return "CharacterSet{" + "normal=" + normal + ", upper=" + upper + '}';
    }

}
