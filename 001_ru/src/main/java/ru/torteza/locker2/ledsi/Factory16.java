/*
 * Ledsi variant registered as "ledsi16" that gives each controller 16 relays.
 */
package ru.torteza.locker2.ledsi;

public class Factory16 extends Factory7 {
    @Override
    public String getType() {
        return "ledsi16";
    }

    @Override
    public int getRelayCount() {
        return 16;
    }
}
