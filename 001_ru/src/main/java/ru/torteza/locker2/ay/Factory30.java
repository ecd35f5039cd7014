package ru.torteza.locker2.ay;

public class Factory30 extends Factory25 {

    @Override
    protected int getModel() {
        return 30;
    }
}
