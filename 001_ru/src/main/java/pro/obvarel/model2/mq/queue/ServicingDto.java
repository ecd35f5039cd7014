/*
 * Holds the long id of a servicing record, which Gson fills from the "id" key and leaves 0 when
 * absent.
 */
package pro.obvarel.model2.mq.queue;

import com.google.gson.annotations.SerializedName;

public class ServicingDto {
    @SerializedName("id") private long id;

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "ServicingDto(id=" + this.getId() + ")";
    }
}
