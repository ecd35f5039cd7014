/*
 * Combines several filters so that a device passes only when every one of them accepts it, and
 * reports each found device to all of them.
 */
package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;

public class AndSearchFilter implements SearchFilter{
  private SearchFilter[] filters;

  /**
   * Rejects a null array or any null element, so accepts and onFound never meet a null filter.
   */
  public AndSearchFilter(SearchFilter... filters) {
    if(filters==null) throw new NullPointerException("Filters");
    for (SearchFilter sf : filters) {
      if(sf==null) throw new NullPointerException("Filters*");
    }
    this.filters = filters;
  }
  

  @Override
  public boolean accepts(DeviceDescription dd,String port) {
    // Stops at the first refusal; an empty filter list accepts everything.
    for (SearchFilter sf : filters) {
      if(!sf.accepts(dd, port)) return false;
    }
    return true;
  }

  @Override
  public void onFound(DeviceDescription dd) {
      for (SearchFilter sf : filters) {
          sf.onFound(dd);
      }
  }

  
}
