/*
 * Immutable integer flag mask with a description built once by Flags.asString from the given
 * context class and key. Equality and hashing use only the mask, so two masks with equal values
 * are equal whatever their descriptions.
 */
package ru.torteza.hdw;

public class BitMask {

    private final int mask;

    private final String description;

    public BitMask(Class context, String key, int mask) {
        this.mask = mask;
        this.description = Flags.asString(context, key, mask);
    }

    public int getMask() {
        return mask;
    }

    /**
     * True if any bit of flag is set in the mask: mask 2 with flag 3 gives true.
     */
    public boolean hasFlag(int flag){
        return (mask & flag) != 0;
    }

    @Override
    public String toString() {
        // Values 0 to 8 print in decimal only; other values add a hex form, so 26 prints as
        // "mask=26/1Ah".
        return "BitMask{" + "mask=" + mask + (mask >= 0 && mask <= 8 ? "" : String.format("/%Xh", mask)) + ", desc=" + description + '}';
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
        if (this.mask != other.mask) {
            return false;
        }
        return true;
    }

    
}
