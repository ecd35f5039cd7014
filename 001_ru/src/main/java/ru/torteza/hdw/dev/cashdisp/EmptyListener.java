/*
 * Callback for a sequence of Event values. isFinalState is true only for Error and Success, which
 * marks them as ending events.
 */
package ru.torteza.hdw.dev.cashdisp;

public interface EmptyListener {
    public static enum Event {
        Begin(false),
        Progress(false),
        Error(true),
        Success(true);
        
        private final boolean finalState;

        Event(boolean finalState) {
            this.finalState = finalState;
        }

        public boolean isFinalState() {
            return finalState;
        }
    }

    void onEvent(Event event);
}
