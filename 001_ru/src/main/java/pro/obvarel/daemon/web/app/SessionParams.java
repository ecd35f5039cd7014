/*
 * Immutable bundle of values used to construct a session: two keys, session type, optional session
 * id, user id, interaction type and optional timeout in seconds. SessionImpl reads the type, the
 * interaction type, the id and the timeout. A null id or timeout is allowed, and SessionImpl then
 * substitutes a generated id or 120 seconds.
 */
package pro.obvarel.daemon.web.app;

import java.util.UUID;

public class SessionParams {

    private final UUID staticKey;
    private final UUID dynamicKey;

    private final SessionType sessionType;
    /**
     * Null means SessionImpl generates the id and reports isIdGenerated as true.
     */
    private final UUID sessionId;
    /**
     * Has no getter, so it appears only in toString.
     */
    private final Integer userId;

    private final InteractionType interactionType;
    /**
     * Seconds without payload before the session counts as idle; null means 120.
     */
    private final Integer sessionTimeout;

    public SessionParams(UUID staticKey, UUID dynamicKey, SessionType sessionType, UUID sessionId, Integer userId, InteractionType interactionType, Integer sessionTimeout) {
        this.staticKey = staticKey;
        this.dynamicKey = dynamicKey;
        this.sessionType = sessionType;
        this.sessionId = sessionId;
        this.userId = userId;
        this.interactionType = interactionType;
        this.sessionTimeout = sessionTimeout;
    }

    public UUID getStaticKey() {
        return staticKey;
    }

    public UUID getDynamicKey() {
        return dynamicKey;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public InteractionType getInteractionType() {
        return interactionType;
    }

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    public UUID getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return "SessionParams{" +
                "staticKey=" + staticKey +
                ", dynamicKey=" + dynamicKey +
                ", sessionType=" + sessionType +
                ", sessionId=" + sessionId +
                ", userId=" + userId +
                ", interactionType=" + interactionType +
                ", sessionTimeout=" + sessionTimeout +
                '}';
    }
}
