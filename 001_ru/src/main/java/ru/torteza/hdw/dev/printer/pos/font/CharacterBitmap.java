/*
 * Holds one glyph's bitmap bytes and the one-byte alias character under which the glyph is loaded
 * into the printer.
 */
package ru.torteza.hdw.dev.printer.pos.font;

import ru.torteza.io.ByteUtil;

public class CharacterBitmap {
    
    /**
     * 0 means unassigned. CustomFontText sets a printable code and resets it to 0 when another
     * glyph takes that code.
     */
    private byte alias = 0;
    private final byte bitMap[];

    public CharacterBitmap(byte[] bitMap) {
        this.bitMap = bitMap;
    }

    public byte getAlias() {
        return alias;
    }

    public void setAlias(byte alias) {
        this.alias = alias;
    }

    public byte[] getBitMap() {
        return bitMap;
    }
    
    public String getAliasString() {
        return new String(new byte[] {alias});
    }

    public boolean hasAlias() {
        return alias != 0;
    }
    
    @Override
    public String toString() {
        return "CharacterBitmapEntry{" + "alias=" + alias + ", bitMap=" + ByteUtil.toHex(bitMap) + '}';
    }
    
}
