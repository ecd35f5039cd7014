/*
 * Base for terminals that act as their own result source. Listeners are kept in insertion order,
 * with nulls and duplicates dropped, and each one receives every result passed to notifyResult.
 */
package ru.torteza.pos.terminal;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.torteza.pos.PosTerminal;

public abstract class AbstractTerminal implements Terminal, Terminal.ResultSource {
    private Set<PosTerminal.ResultCallback> resultListeners = new LinkedHashSet<>();

    @Override
    public void shutdown() {
    }

    @Override
    public void addResultListener(PosTerminal.ResultCallback listener) {
        if (listener != null) {
            resultListeners.add(listener);
        }
    }

    /**
     * Returns its argument so subclasses can notify and return in one statement.
     */
    protected PosTerminal.TerminalResult notifyResult(PosTerminal.TerminalResult result) {
        resultListeners.forEach((l) -> l.onResult(result));
        return result;
    }
}
