/*
 * Pairs a glyph bitmap with the one-byte code it was uploaded under. An alias of 0 (NOT_LOAD)
 * means the glyph is not uploaded yet, and isLoad becomes true once setAlias stores a nonzero
 * byte.
 */
package ru.torteza.hdw.dev.printer.pos.fonts;

import ru.torteza.io.ByteUtil;

public class CharacterBitmapEntry {
    public static final byte NOT_LOAD = 0;
    private byte alias = NOT_LOAD;
    private final byte[] bitMap;

    public CharacterBitmapEntry(byte[] bitMap){
        this.bitMap = bitMap;
    }

    public void setAlias(byte alias) {
        this.alias = alias;
    }

    public byte getAlias() {
        return alias;
    }

    /**
     * Returns the same array that was passed to the constructor, not a copy.
     */
    public byte[] getBitMap() {
        return bitMap;
    }

    public String getAliasAsString(){
        return new String(new byte[]{alias});
    }

    public boolean isLoad(){
        return alias != NOT_LOAD;
    }

    @Override
    public String toString() {
        return "CharacterBitmapEntry{" + "alias=" + alias + ", bitMap=" + ByteUtil.HexUtil.toHexString(bitMap) + '}';
    }

}
