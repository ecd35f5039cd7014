/*
 * Entry point through which a device accepts a firmware update operation.
 */
package ru.torteza.hdw.base;

public interface UpdateApi {

    void update(UpdateOperation operation);

}
