/*
 * Binds a storage box to its zero-based position in the recycler and to the owning driver;
 * construction fails when the driver is null.
 */
package ru.torteza.hardware.bvr.iprorc;

import ru.torteza.storage.cash.BoxOptions;

class BoxUnit implements BoxOptions {

    private final int index;
    private final IprorcDriver driver;

    public BoxUnit(int index, IprorcDriver driver) {
        if (null == driver)
            throw new IllegalArgumentException("Driver is null");
        this.index = index;
        this.driver = driver;
    }
}
