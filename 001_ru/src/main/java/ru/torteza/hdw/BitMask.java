/*
 * Immutable int bit mask tied to a context class and a key prefix. Its readable description is
 * built once at construction by FlagDescriber from the context package's flags bundle. Equality
 * and hashing use only the mask bits.
 */
package ru.torteza.hdw;

public class BitMask {

    private final Class context;
    private final String prefix;
    private final int mask;
    private final String description;

    public BitMask(Class context, String pref, int mask) {
        this.context = context;
        this.prefix = pref;
        this.mask = mask;
        // Computed eagerly, so every construction, masked() included, runs the flag lookup.
        this.description = FlagDescriber.describe(context, pref, mask);
    }

    public int getMask() {
        return mask;
    }

    /**
     * Включает хотя бы один бит
     *
     * @param flags
     * @return
     */
    public boolean intersects(int flags) {
        // Same test as overlaps: true when any bit is shared. For example, mask 0x6 with flags 0x4
        // gives true, and with 0x1 gives false.
        return (this.mask & flags) != 0;
    }

    /**
     * Есть ли хоть один бит
     *
     * @return
     */
    public boolean hasAnyBit() {
        return this.mask != 0;
    }

    /**
     * Количество битов
     *
     * @return
     */
    public int countBits() {
        return Integer.bitCount(mask);
    }

    /**
     * Пересекается ли с mask
     *
     * @param mask
     * @return
     */
    public boolean overlaps(int mask) {
        return (this.mask & mask) != 0;
    }

    /**
     * Накладывает маску на текущую
     *
     * @param mask
     * @return
     */
    public BitMask masked(int mask) {
        // Context and prefix carry over, so the description is rebuilt for the narrowed bits.
        return new BitMask(context, prefix, this.mask & mask);
    }

    @Override
    public String toString() {
        // Values 0 to 8 print only in decimal. Others add hex, so 255 prints as m=255/FFh.
        return "BitMask{" + "m=" + mask + (mask >= 0 && mask <= 8 ? "" : String.format("/%Xh", mask)) + ", desc=" + description + '}';
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + this.mask;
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BitMask other = (BitMask) obj;
        // Context and prefix are ignored, so masks from different classes with equal bits are
        // equal.
        if (this.mask != other.mask) {
            return false;
        }
        return true;
    }

}
