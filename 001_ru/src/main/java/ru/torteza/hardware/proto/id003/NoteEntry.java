package ru.torteza.hardware.proto.id003;

/**
 * One entry of the note table: the note id, its bit in the note masks, the country type id with
 * its currency name, and the amount in whole units.
 */
public class NoteEntry {

    private final int id;
    private final int mask;
    private final int typeId;
    private final String currency;
    private final int amount;

    public NoteEntry(int id, int mask, int typeId, String currency, int amount) {
        this.id = id;
        this.mask = mask;
        this.typeId = typeId;
        this.currency = currency;
        this.amount = amount;
    }

    public int getId() {
        return id;
    }

    public int getMask() {
        return mask;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getCurrency() {
        return currency;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "NoteEntry{" + "id=" + id + ", mask=" + mask + ", typeId=" + typeId + ", currency=" + currency
                + ", amount=" + amount + '}';
    }
}
