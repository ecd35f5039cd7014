/*
 * Wraps the fields extracted from one e-card file and finds one by case-insensitive name,
 * returning the first match or null.
 */
package ru.torteza.hardware.scanner.adaptiverecognition;

import java.util.List;

public class ECardFields {

    private final List<ECardField> fields;

    public ECardFields(List<ECardField> fields) {
        this.fields = fields;
    }

    public ECardField findField(String name) {
        for (ECardField field : fields) {
            // name must not be null, since the call is made on it.
            if (name.equalsIgnoreCase(field.getName())) return field;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ECardFields{" +
                "fields=" + fields +
                '}';
    }
}
