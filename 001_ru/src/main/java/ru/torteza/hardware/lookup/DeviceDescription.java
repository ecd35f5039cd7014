/*
 * Describes a device kind by category, type, display name, optional description and a hidden flag.
 * Identity rests only on category and type: equals, hashCode, getKey and ordering all use that
 * pair, so two descriptions that differ only in name count as the same device. Ordering is by
 * category, then type, which lets DeviceRegistry hand them back sorted in a TreeSet.
 */
package ru.torteza.hardware.lookup;

import java.util.Objects;

public class DeviceDescription implements Comparable {

    private final String category, type, name, description;
    private final boolean hidden;

    public DeviceDescription(String category, String type, String name) {
        this(category, type, name, "");
    }

    public DeviceDescription(String category, String type, String name, String description) {
        this(category, type, name, description, false);
    }

    /**
     * Category, type and name must be non-empty; description is stored unchecked and may be null.
     */
    public DeviceDescription(String category, String type, String name, String description, boolean hidden) {
        if (category == null || category.isEmpty()) {
            throw new IllegalArgumentException("Wrong category='" + category + "'");
        }
        if (type == null || type.isEmpty()) {
            throw new IllegalArgumentException("Wrong type='" + type + "'");
        }
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Wrong name='" + name + "'");
        }
        this.category = category;
        this.type = type;
        this.name = name;
        this.description = description;
        this.hidden = hidden;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Joins category and type with a colon, so "printer" and "pos" give "printer:pos".
     */
    public String getKey() {
        return category + ":" + type;
    }

    /**
     * Compares the type alone; a null argument gives false.
     */
    public boolean matchesType(String type) {
        return this.type.equals(type);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DeviceDescription{" +
                "category='" + category + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", hidden=" + hidden +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceDescription that = (DeviceDescription) o;
        return category.equals(that.category) && type.equals(that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(category, type);
    }

    public int compareWith(DeviceDescription b) {
        int i0 = this.category.compareTo(b.category);
        if (i0 != 0) return i0;
        return this.type.compareTo(b.type);
    }

    /**
     * The cast makes comparison with any other class throw ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareWith((DeviceDescription) o);
    }
}
