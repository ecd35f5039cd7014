/*
 * Maps recycler box indices to note entries and denominations, and denominations back to box
 * indices, all through register. Registering an existing key overwrites its entry, and lookups
 * return null when nothing matches.
 */
package ru.torteza.hardware.bvr.iprorc;

import java.util.HashMap;
import java.util.Map;

import ru.ralriro.currency.Denomination;
import ru.torteza.hardware.proto.id003.NoteEntry;

public class NoteBoxMap {
    private Map<Integer, NoteEntry> notes = new HashMap<>();
    private Map<Integer, Denomination> denominations = new HashMap<>();
    private Map<Denomination, Integer> boxByDenomination = new HashMap<>();

    public void register(int nid, NoteEntry noteEntry, Denomination denomination) {
        notes.put(nid, noteEntry);
        denominations.put(nid, denomination);
        boxByDenomination.put(denomination, nid);
    }

    public Integer getBoxIndex(Denomination denomination) {
        return boxByDenomination.get(denomination);
    }

    public Denomination getDenomination(int noteId) {
        return denominations.get(noteId);
    }
}
