/*
 * Exposes the stored references version through the raw Supplier interface. Each get() reads it
 * via getReferences, which loads the references from disk on first use.
 */
package pro.obvarel.daemon.references;

import java.util.function.Supplier;

public class ReferencesVersionSupplier implements Supplier {

  private ReferencesStorage storage;

  public ReferencesVersionSupplier(ReferencesStorage referencesStorage) {
    if (referencesStorage == null) {
      throw new IllegalArgumentException("ReferencesStorage is null");
    }
    storage = referencesStorage;
  }

  public Long getVersion() {
    return storage.getReferences().getVersion();
  }

  @Override
  public Object get() {
    return getVersion();
  }
}
