/*
 * Same driver as Factory8, but with 40 lines and type lockerbox40.
 */
package ru.torteza.locker2.lockerbox;

public class Factory40 extends Factory8 {

    @Override
    protected int getLineCount() {
        return 40;
    }

}
