/*
 * Pairs an IPP printer name with its options in final fields. PrtSection builds it when parsing
 * and reads it when writing the printer element, and toString shows both values.
 */
package ru.torteza.hdw.dev.printer.ipp;

public class IppPrtConfiguration
{
    private final String name;
    private final IppPrtOptions options;

    public IppPrtConfiguration(String name, IppPrtOptions options)
    {
        this.name = name;
        this.options = options;
    }

    public String getName()
    {
        return name;
    }

    public IppPrtOptions getOptions()
    {
        return options;
    }

    @Override
    public String toString()
    {
        return "IppPrtConfiguration{" + "name=" + name + ", options=" + options + '}';
    }
}
