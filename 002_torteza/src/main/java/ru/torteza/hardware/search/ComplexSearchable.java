/*
 * Pairs a probe with the description it was created for, so the serial search can sort candidates
 * by probe order and still report the matching description.
 */
package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;

class ComplexSearchable {

    private final Searchable searchable;
    private final DeviceDescription description;

    public ComplexSearchable(Searchable searchable, DeviceDescription description) {
        this.searchable = searchable;
        this.description = description;
    }

    public DeviceDescription getDescription() {
        return description;
    }

    public Searchable getSearchable() {
        return searchable;
    }
}
