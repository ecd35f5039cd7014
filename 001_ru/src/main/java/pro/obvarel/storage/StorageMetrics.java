/*
 * Immutable pair of a non-negative size and a creation date, exposed only through toString.
 */
package pro.obvarel.storage;

import java.util.Date;

/**
 * StorageMetrics hosts metrics of store at time.
 */
public class StorageMetrics {

  private final int size;
  private final Date creation;

  public StorageMetrics(int size, Date creation) {

    // Zero is accepted; creation is not checked and prints as "null" when absent.
    if(size < 0)
      throw new IllegalArgumentException("Size must be equals or great zero");

    this.size = size;
    this.creation = creation;
  }

  @Override
  public String toString() {
    return "StorageMetrics{" +
        "size=" + size +
        ", creation=" + creation +
        '}';
  }
}
