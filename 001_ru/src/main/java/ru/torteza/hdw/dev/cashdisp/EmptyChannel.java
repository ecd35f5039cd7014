/*
 * Holds only the ChannelId enum, which lists four channel names.
 */
package ru.torteza.hdw.dev.cashdisp;

public interface EmptyChannel {
    public static enum ChannelId {
        Primary,
        Secondary,
        Top,
        Bottom
    }
}
