/*
 * Generic result holding a named, numbered value, tagged with F5xSetting.class.
 */
package ru.torteza.hardware.bdm.f5x;

import ru.torteza.hdw.Result;

public class F5xSetting<T> extends Result<T> {
    public F5xSetting(String name, int id, T data) {
        super(F5xSetting.class, name, id, data);
    }
}
