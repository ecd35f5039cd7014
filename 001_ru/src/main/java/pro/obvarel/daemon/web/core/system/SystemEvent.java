package pro.obvarel.daemon.web.core.system;

import com.google.gson.annotations.SerializedName;

/**
 * Event data model from web gui client
 */
public class SystemEvent {

    /**
     * Is event belongs to error message: error or warning
     */
    @SerializedName("error")
    private boolean error;

    /**
     * Event text
     */
    @SerializedName("message")
    private String message;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Event{" + "error=" + error + ", message='" + message + '\'' + '}';
    }
}
