/*
 * Receives the events of emptying a channel. Error and Success are final and Begin and Progress
 * are not, so isFinalState tells the listener when the operation has ended.
 */
package ru.torteza.hdw.dev.cashdisp;

public interface EmptyListener {

  public enum Event {

    Begin(false),
    Progress(false),
    Error(true),
    Success(true);
    private final boolean finalState;

    private Event(boolean finalState) {
      this.finalState = finalState;
    }

    public boolean isFinalState() {
      return finalState;
    }
  }

  void onEvent(Event e);
}
