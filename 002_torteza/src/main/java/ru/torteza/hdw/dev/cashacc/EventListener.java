package ru.torteza.hdw.dev.cashacc;

/**
 * Listener of a cash acceptor's events, registered through CashAcceptorDevice#addEventListener.
 */
public interface EventListener {
}
