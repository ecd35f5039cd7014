/*
 * Base for stored records that carry an id, a creation time and a payload, serialized by Gson
 * under the names id, created and data. Each subclass sends its payload to the server in execute.
 */
package pro.obvarel.storage;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.ServerResult;

/**
 * Stored data with its id and creation time, executed against the client.
 */
public abstract class StorageRecord<T> {

  @SerializedName("id")
  protected final int id;
  @SerializedName("created")
  protected final Date created;
  @SerializedName("data")
  protected final T data;

  public StorageRecord(int id, T data) {

    // Ids of zero and up and non-null data pass; the creation time comes from the clock, not from
    // the caller.
    if(id < 0)
      throw new IllegalArgumentException("ID must be positive");
    if(data == null)
      throw new IllegalArgumentException("Data must be set");

    this.id = id;
    this.created = new Date();
    this.data = data;
  }

  public int getId() {
    return id;
  }

  public Date getCreated() {
    return created;
  }

  public abstract ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException;
}
