/*
 * Adapts the storage to the ReferencesListener callback. Each change notification goes straight to
 * ReferencesStorage.updateReferences, which merges, persists and may restart. A null storage is
 * rejected at construction.
 */
package pro.obvarel.daemon.references;

import pro.obvarel.agent.ReferencesListener;
import pro.obvarel.model.point.ReferencesDto;

public class ReferencesUpdater implements ReferencesListener {

  private final ReferencesStorage storage;

  public ReferencesUpdater(ReferencesStorage storage) {
    if (storage == null) {
      throw new IllegalArgumentException("Storage is null");
    }
    this.storage = storage;
  }

  @Override
  public void onReferencesChanged(ReferencesDto references) {
    storage.updateReferences(references);
  }

  @Override
  public String toString() {
    return "ReferencesUpdater{}";
  }
}
