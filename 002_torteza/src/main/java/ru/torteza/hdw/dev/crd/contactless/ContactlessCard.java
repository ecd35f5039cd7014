/*
 * Base for a contactless card identified by its uid, leaving wakeup, which returns ActivateA data,
 * and halt to each card kind.
 */
package ru.torteza.hdw.dev.crd.contactless;

import ru.torteza.hdw.dev.crd.CardReaderException;
import ru.torteza.io.ByteUtil;

public abstract class ContactlessCard {
    protected byte[] uid;

    /**
     * The array is kept, not copied, so later changes through the caller's reference or through
     * getUid show in this card.
     */
    public ContactlessCard(byte[] uid) {
        this.uid = uid;
    }

    public byte[] getUid() {
        return uid;
    }

    public abstract ActivateA wakeup() throws CardReaderException;

    public abstract void halt();

    @Override
    public String toString() {
        return "ContactlessCard{" +
                "uid=" + ByteUtil.HexUtil.toHexString(uid) +
                '}';
    }
}
