/*
 * Same as Factory25, but model 12, so the type is "ay12".
 */
package ru.torteza.locker2.ay;

public class Factory12 extends Factory25 {

    @Override
    protected int getModel() {
        return 12;
    }
}
