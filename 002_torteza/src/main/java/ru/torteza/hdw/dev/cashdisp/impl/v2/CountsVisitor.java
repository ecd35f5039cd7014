/*
 * Splits a requested payout (denomination to note count) across valid dispenser boxes.
 * ValidBoxVisitor calls onValidBox once per valid box. Each call takes at most max notes from that
 * box and records a Dispense keyed by box id. Whatever the box cannot cover stays in the remaining
 * payout for later boxes.
 */
package ru.torteza.hdw.dev.cashdisp.impl.v2;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.torteza.storage.cash.Box;

class CountsVisitor extends ValidBoxVisitor {

    private final Map<Denomination, Integer> payout;
    private final int max;
    private final Map<Short, Dispense> counts = new TreeMap<Short, Dispense>();

    public CountsVisitor(Map<Denomination, Integer> payout, int max, BoxedNoteDispenserDriver drv, Logger log) {
        super(drv, log);
        // The copy is changed as boxes are visited, so the caller's map stays untouched.
        this.payout = new HashMap<Denomination, Integer>(payout);
        this.max = max;
    }

    @Override
    protected void onValidBox(Box box, Denomination den, int count) {
        // Example: needs 7, box has 5, max 4 gives ability 4, so Dispense(4) is recorded and 3
        // remain. A next box holding 10 gets Dispense(3), and the denomination is removed.
        int ability = Math.min(count, max);
        Integer needs = payout.get(den);
        if (needs != null && needs > 0) {
            //В купюроприемнике достаточно
            if (ability >= needs) {
                counts.put((short) box.getBoxId(), new Dispense(needs, den));
                payout.remove(den);
            } else { //Недостаточно
                counts.put((short) box.getBoxId(), new Dispense(ability, den));
                payout.put(den, needs - ability);
            }
        }
    }

    /**
     * A TreeMap, so entries come out in ascending box id.
     */
    public Map<Short, Dispense> getCounts() {
        return counts;
    }

    /**
     * True once every requested denomination has been fully assigned to boxes.
     */
    public boolean isAvailable() {
        return payout.isEmpty();
    }
}
