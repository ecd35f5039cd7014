package ru.torteza.hdw.dev.ioc;

import java.util.Iterator;
import java.util.List;

/**
 * Line states indexed by line number. It keeps the given list, so later changes to that list show
 * through.
 */
public class IOLinesState implements Iterable<LineState> {
   private final List<LineState> statusList;
   
   public IOLinesState(List<LineState> statusList) {
      this.statusList = statusList;
   }

   public int getSize() {
      return statusList.size();
   }

   /**
    * Get the state of line #line.
    * @param line the line number in the range 0 <= line < Size.
    * @return the LineState of the line.
    */
   public LineState getLineState(int line) {
      // Lines outside 0..size-1, negative ones included, read as STATUS_UNDEFINED and do not
      // throw.
      if (line >= 0 && line < statusList.size()) {
         return statusList.get(line);
      }
      return LineState.STATUS_UNDEFINED;
   }

   @Override
   public Iterator<LineState> iterator() {
      // Iterates in line-number order, starting at line 0.
      return statusList.iterator();
   }
}
