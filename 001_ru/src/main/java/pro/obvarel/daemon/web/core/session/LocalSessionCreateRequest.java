/*
 * Holds the JSON request body for opening or duplicating a local session; fields are bound by
 * their serialized names and checked through validate(). The session type is required. The session
 * id is read only by the duplicate path. The timeout is optional.
 */
package pro.obvarel.daemon.web.core.session;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import pro.obvarel.daemon.web.app.SessionType;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

public class LocalSessionCreateRequest implements Validatable {
    /** Session type */
    @SerializedName("sessionType")
    private SessionType sessionType;

    /** Session id */
    @SerializedName("sessionId")
    private UUID sessionId;

    /** Session timeout */
    @SerializedName("sessionTimeout")
    private Integer sessionTimeout;

    public SessionType getSessionType() {
        return sessionType;
    }

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    public UUID getSessionId() {
        return sessionId;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        if (sessionType == null) {
            throw new ObjectNotValidException("Session type is null");
        }

        // A null timeout passes. A given timeout must lie in 90..600 inclusive, so 90 and 600 are
        // accepted, while 89 or 601 throws ObjectNotValidException.
        if (sessionTimeout != null) {
            if (sessionTimeout < 90 || sessionTimeout > 600) {
                throw new ObjectNotValidException("Session timeout must be in range 90..600");
            }
        }
    }

    @Override
    public String toString() {
        return "LocalSessionCreateRequest{"
                + "sessionType=" + sessionType
                + ", sessionId=" + sessionId
                + ", sessionTimeout=" + sessionTimeout
                + "}";
    }
}
