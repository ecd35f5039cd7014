/*
 * Combines the Em-Marine pair into one decimal value: the first number shifted left 16 bits plus
 * the second. E.g. "12,345" gives 12*65536+345 = 786777.
 */
package ru.torteza.hdw.dev.rfid.converter;

public class PairConverter implements Converter {

    private final EmMarineConverter converter = new EmMarineConverter();

    @Override
    public String convert(byte[] data) {
        final String emMarline = converter.convert(data);
        // One optional space after the comma is allowed; any other text yields null.
        if (emMarline.matches("\\d+,( )?\\d+")) {
            final String[] parts = emMarline.split(",");
            final int part0 = Integer.parseInt(parts[0].trim());
            final int part1 = Integer.parseInt(parts[1].trim());
            return Integer.toString(part1 + (part0 << 16));
        } else {
            return null;
        }
    }

}
