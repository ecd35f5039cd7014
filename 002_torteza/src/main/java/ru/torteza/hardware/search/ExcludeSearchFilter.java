/*
 * Allows only one device per category: once a found device is reported, every later device of that
 * category is refused. Synchronized because one instance is shared by all port threads.
 */
package ru.torteza.hardware.search;

import java.util.HashSet;
import java.util.Set;

import ru.torteza.hardware.lookup.DeviceDescription;

public class ExcludeSearchFilter implements SearchFilter{
    private final Set<String> cs=new HashSet<>();

    @Override
    public synchronized boolean accepts(DeviceDescription dd,String port) {
      return !cs.contains(dd.getCategory());
    }

    @Override
    public synchronized void onFound(DeviceDescription dd) {
        cs.add(dd.getCategory());
    }
}
