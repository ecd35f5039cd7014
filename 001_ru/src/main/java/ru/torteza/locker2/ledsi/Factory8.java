/*
 * Ledsi variant registered as "ledsi8" that gives each controller 8 relays.
 */
package ru.torteza.locker2.ledsi;

public class Factory8 extends Factory7 {
    @Override
    public String getType() {
        return "ledsi8";
    }

    @Override
    public int getRelayCount() {
        return 8;
    }
}
