/*
 * Immutable size value of three ints, validated on construction and compared by value. The
 * two-argument constructor delegates with a thickness of 120, the same thickness DEFAULT uses.
 */
package ru.ralriro.currency;

public class Dimensions2 {

    public static final Dimensions2 DEFAULT = new Dimensions2(150, 65, 120);

    private final int length;
    private final int width;
    private final int thickness;

    public Dimensions2(int length, int width) {
        this(length, width, 120);
    }

    /**
     * The checks run in the order length, width, thickness and throw on the first failure. Length
     * must be at least 110 with no upper bound, width 55 to 85 and thickness 60 to 180, all
     * inclusive; for example, (150, 90) fails on width.
     */
    public Dimensions2(int length, int width, int thickness) {
        if (length < 110) {
            throw new IllegalArgumentException("Length is wrong: " + length);
        }
        if (width < 55 || width > 85) {
            throw new IllegalArgumentException("Width is wrong: " + width);
        }
        if (thickness < 60 || thickness > 180) {
            throw new IllegalArgumentException("Thickness is wrong: " + thickness);
        }
        this.length = length;
        this.width = width;
        this.thickness = thickness;
    }

    public int getLength() {
        return length;
    }

    public int getWidth() {
        return width;
    }

    public int getThickness() {
        return thickness;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 89 from seed 3. For 150x65x90 this gives
        // ((3*89+150)*89+65)*89+90 = 3308932, which fits in an int without overflow.
        int hash = 3;
        hash = 89 * hash + this.length;
        hash = 89 * hash + this.width;
        hash = 89 * hash + this.thickness;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain Dimensions2, which keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Dimensions2 other = (Dimensions2) obj;
        if (this.length != other.length) {
            return false;
        }
        if (this.width != other.width) {
            return false;
        }
        if (this.thickness != other.thickness) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Dimensions{" + length + "x" + width + " " + thickness + "}";
    }

}
