/*
 * Indexes note entries both by id and by mask. The array passed to the constructor is stored and
 * returned as is, without a copy.
 */
package ru.torteza.hardware.proto.id003;

import java.util.HashMap;
import java.util.Map;

public class NoteTable {
  private final NoteEntry notes[];
  private final Map<Integer, NoteEntry> notesByValue = new
      HashMap<>();
  private final Map<Integer, NoteEntry> notesByMask = new HashMap<>();

  public NoteTable(NoteEntry[] notes) {
    this.notes = notes;
    for (NoteEntry n : notes) {
      // If two entries share an id or a mask, the later one replaces the earlier one in that map,
      // while the array still holds both.
      notesByValue.put(n.getId(), n);
      notesByMask.put(n.getMask(), n);
    }
  }

  public NoteEntry[] getNotes() {
    return notes;
  }

  public NoteEntry getNoteByMask(int mask) {
    return notesByMask.get(mask);
  }

}
