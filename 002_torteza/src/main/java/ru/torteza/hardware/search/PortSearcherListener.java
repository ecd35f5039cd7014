/*
 * Progress callback from a port searcher, giving the parameters being tried as text.
 */
package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;

interface PortSearcherListener {
    void onProgres(DeviceDescription dd,String params);
}
