/*
 * Immutable parameters for a tag memory read: the memory bank, the start address and the number of
 * 2-byte words. ReaderCommands.readCard sends them in that order and sizes the reply from the word
 * count.
 */
package ru.torteza.hardware.rfid.yr903;

class CardDataRequest {

    private final int memoryBank;
    private final int address;
    private final int wordCount;

    public CardDataRequest(int memoryBank, int address, int wordCount) {
        this.memoryBank = memoryBank;
        this.address = address;
        this.wordCount = wordCount;
    }

    public int getMemoryBank() {
        return memoryBank;
    }

    public int getAddress() {
        return address;
    }


    public int getWordCount() {
        return wordCount;
    }

    @Override
    public String toString() {
        return "CardDataRequest{" + "memoryBank=" + memoryBank + ", address=" + address + ", wordCount=" + wordCount + '}';
    }
}
