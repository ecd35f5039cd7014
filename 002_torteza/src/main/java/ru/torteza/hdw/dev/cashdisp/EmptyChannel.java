/*
 * A dispenser channel, identified by one of four positions, that can be emptied while an
 * EmptyListener is told of the progress.
 */
package ru.torteza.hdw.dev.cashdisp;

public interface EmptyChannel {

  public enum ChannelId {

    Primary,
    Secondary,
    Top,
    Bottom
  }

  ChannelId getChannelId();

  void empty(EmptyListener listener);
}
