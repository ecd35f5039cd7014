/*
 * Immutable command to move a positive count between two different boxes, validated when created;
 * unlike the cash Transfer, it puts no range on box numbers.
 */
package ru.torteza.storage.counter;

/**
 * Команда перемещения среди коробок
 */
public class Transfer {

    private short boxFrom;
    private short boxTo;
    private int count;

    public Transfer(short boxFrom, short boxTo, int count) {
        if (boxFrom == boxTo) 
            throw new IllegalArgumentException("BoxFrom must be not equals BoxTo");
     
        // Zero and negative counts are rejected, so Transfer(1, 2, 0) throws.
        if (count <= 0) 
            throw new IllegalArgumentException("Count must be positive");
        
        this.boxFrom = boxFrom;
        this.boxTo = boxTo;
        this.count = count;
    }

    public short getBoxFrom() {
        return boxFrom;
    }

    public short getBoxTo() {
        return boxTo;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "Transfer{" +
                "boxFrom=" + boxFrom +
                ", boxTo=" + boxTo +
                ", count=" + count +
                '}';
    }
}
