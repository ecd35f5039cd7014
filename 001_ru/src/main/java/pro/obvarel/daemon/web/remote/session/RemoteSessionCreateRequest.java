/*
 * JSON request body filled by gson; validate rejects a missing static key, a missing session type
 * and a timeout outside 90 to 600. The dynamic key and the user id are not checked. Its getters
 * feed SessionParams when a remote session is opened.
 */
package pro.obvarel.daemon.web.remote.session;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import pro.obvarel.daemon.web.app.SessionType;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

/**
 * JSON body for opening a remote session: the point static key, the dynamic key read from the
 * mobile token QR, the session type and the optional user id and timeout.
 */
public class RemoteSessionCreateRequest implements Validatable {
    @SerializedName("staticKey")
    private UUID staticKey;

    @SerializedName("dynamicKey")
    private UUID dynamicKey;

    @SerializedName("sessionType")
    private SessionType sessionType;

    @SerializedName("userId")
    private Integer userId;

    @SerializedName("sessionTimeout")
    private Integer sessionTimeout;

    public UUID getStaticKey() {
        return staticKey;
    }

    public UUID getDynamicKey() {
        return dynamicKey;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        // The dynamic key is not checked here, so a request without it passes validation.
        if (staticKey == null) {
            throw new ObjectNotValidException("Static key is null");
        }
        if (sessionType == null) {
            throw new ObjectNotValidException("Session type is null");
        }
        // A null timeout is allowed; both limits are inclusive, so 90 and 600 pass while 89 and
        // 601 fail.
        if (sessionTimeout != null && (sessionTimeout < 90 || sessionTimeout > 600)) {
            throw new ObjectNotValidException("Session timeout must be in range 90..600");
        }
    }

    @Override
    public String toString() {
        // Both keys and the user id are printed in full.
        return "RemoteSessionCreateRequest{"
                + "staticKey=" + staticKey
                + ", dynamicKey=" + dynamicKey
                + ", sessionType=" + sessionType
                + ", userId=" + userId
                + ", sessionTimeout=" + sessionTimeout
                + "}";
    }
}
