/*
 * Virtual controller contract: the driver treats the result of openLines as the controller's open
 * set and reads getOpenedLines only while isWorking is true.
 */
package ru.torteza.locker2.impl.vc;

import java.util.Set;

public interface VirtualController {

    /**
     * @return уникальный номер контроллера
     */
    int getId();

    Set<Integer> openLines(Set<Integer> lineNumbers);

    Set<Integer> getOpenedLines();

    void setOpenedLines(Set<Integer> lineNumbers);

    boolean isWorking();

}
