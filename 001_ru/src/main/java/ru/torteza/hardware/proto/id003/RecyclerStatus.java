/*
 * Pairs a recycler status with a table id. When Parsers builds one, the id is 0 unless the status
 * is NORMAL.
 */
package ru.torteza.hardware.proto.id003;

public class RecyclerStatus {
  private final JCM.Recycler.Status status;
  private final int tableId;

  public RecyclerStatus(JCM.Recycler.Status status, int tableId) {
    // Refusing null lets equals, hashCode and toString use the status without checks.
    if (status == null)
      throw new IllegalArgumentException("Status is null");
    this.status = status;
    this.tableId = tableId;
  }

  public JCM.Recycler.Status getStatus() {
    return status;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof RecyclerStatus))
      return false;

    RecyclerStatus that = (RecyclerStatus) o;

    // Equality needs both fields to match, and hashCode combines the same two fields, so the two
    // stay consistent.
    if (tableId != that.tableId)
      return false;
    return status == that.status;

  }

  @Override
  public int hashCode() {
    int result = status.hashCode();
    result = 31 * result + tableId;
    return result;
  }

  @Override
  public String toString() {
    return "RecyclerStatus{" +
        "status=" + status +
        ", tableId=" + String.format("0x%02x", tableId) +
        '}';
  }
}
