/*
 * Holds a client's long id and int queue id. Nothing here assigns the fields, so Gson fills them
 * from the JSON keys and leaves 0 for an absent key.
 */
package pro.obvarel.model2.mq.queue;

import com.google.gson.annotations.SerializedName;

public class ClientDto  {
    @SerializedName("id") private long id;
    @SerializedName("queueId") private int queueId;

    public long getId() {
        return id;
    }

    public int getQueueId() {
        return queueId;
    }

    @Override
    public String toString() {
        return "ClientDto(id=" + this.getId() + ", queueId=" + this.getQueueId() + ")";
    }
}
