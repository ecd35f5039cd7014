package pro.obvarel.storage;

import pro.obvarel.model.ServerResult;

/**
 * Pairs a saved record with the place its server result goes.
 */
public interface StorageHandle {

  /**
   * Saved record.
   */
  StorageRecord getRecord();

  /**
   * Places the server result of the saved record to the store.
   */
  void store(ServerResult<Void> data);
}
