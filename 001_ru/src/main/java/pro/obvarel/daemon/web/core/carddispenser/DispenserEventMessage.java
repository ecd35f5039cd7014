/*
 * Immutable WebSocket payload that pairs a dispenser event with the request id of the dispense
 * call it belongs to. The annotations fix the JSON keys as requestId and event.
 */
package pro.obvarel.daemon.web.core.carddispenser;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import ru.torteza.hdw.dev.cvd.machine.DispenserJob;

public class DispenserEventMessage {
    @SerializedName("requestId")
    private final UUID requestId;
    @SerializedName("event")
    private final DispenserJob.DispenserEvent event;

    public DispenserEventMessage(UUID requestId, DispenserJob.DispenserEvent event) {
        this.requestId = requestId;
        this.event = event;
    }

    @Override
    public String toString() {
        return "WebDispenserEvent{" +
                "requestId=" + requestId +
                ", event=" + event +
                '}';
    }
}
