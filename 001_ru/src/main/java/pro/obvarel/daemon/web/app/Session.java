/*
 * Contract for one client session: its id, type and interaction, typed attributes, a per-session
 * Locker, close listeners, and activity calls such as touch and reset that a holder drives.
 */
package pro.obvarel.daemon.web.app;

import java.util.UUID;

public interface Session {

    UUID getId();

    SessionType getType();

    boolean isIdGenerated();

    InteractionType getInteraction();

    void setAttribute(String name, Object value);

    <T> T getAttribute(String name, Class<T> type);

    Locker getLocker();

    void addCloseListener(SessionCloseListener listener);

    boolean isBusy();

    void touch();

    void payload();

    void invocation(boolean success, boolean payload);

    void reset();

    interface SessionCloseListener {
        void onClose();
    }
}
