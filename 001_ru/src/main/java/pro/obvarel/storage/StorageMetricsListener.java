package pro.obvarel.storage;

/**
 * Receives storage metrics.
 */
public interface StorageMetricsListener {

  /**
   * The only abstract method, so a lambda can serve as a listener.
   */
  void accept(StorageMetrics metrics);
}
