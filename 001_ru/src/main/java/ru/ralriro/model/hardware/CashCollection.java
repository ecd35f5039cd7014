/*
 * Records one cash collection: an id, its date and the previous collection date, an optional user
 * id, a map from BoxId to the counted Content of each box, and a depositing flag. Two convenience
 * constructors wrap a single box and its content into a one-entry map and hand it to the main
 * constructor, which does every check.
 */
package ru.ralriro.model.hardware;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.ralriro.currency.Sum;

public class CashCollection implements Serializable {
  private static final long serialVersionUID = 1L;

  @SerializedName("id")
  private final int id;
  @SerializedName("date")
  private final Date date;
  @SerializedName("previous")
  private final Date previous;
  /**
   * Boxed so that null can mean no user; a non-null value must be positive.
   */
  @SerializedName("userId")
  private final Integer userId;

  @SerializedName("content")
  private final Map<BoxId, Content> content;
  @SerializedName("depositing")
  private final boolean depositing;

  public CashCollection(int id, Date date, Date previous, Integer userId, BoxId boxId, Content content) {
    this(id, date, previous, userId, boxId, content, false);
  }

  public CashCollection(int id, Date date, Date previous, Integer userId, BoxId boxId, Content content, boolean depositing) {
    // Collections.singletonMap gives an unmodifiable one-entry map and accepts a null key, so a
    // null boxId reaches the key check below and fails there with "Content has null key".
    this(id, date, previous, userId, Collections.singletonMap(boxId, content), depositing);
  }

  public CashCollection(int id, Date date, Date previous, Integer userId, Map<BoxId, Content> content, boolean depositing) {
    // Zero and negative ids are rejected. previous may be null, and the order of date and previous
    // is not checked.
    if (id <= 0) {
      throw new IllegalArgumentException("Id must be positive");
    }
    if (date == null) {
      throw new IllegalArgumentException("Date must be set");
    }
    if (userId != null && userId <= 0) {
      throw new IllegalArgumentException("User id must be positive");
    }
    if (content == null || content.isEmpty()) {
      throw new IllegalArgumentException("Content must be filled");
    }
    // Checks every entry so that getContent never yields a null BoxId or Content; a map
    // {BoxId(1,0,2) -> null} fails on the value check.
    for (Map.Entry<BoxId, Content> e : content.entrySet()) {
      if (e.getKey() == null) {
        throw new IllegalArgumentException("Content has null key");
      }
      if (e.getValue() == null) {
        throw new IllegalArgumentException("Content has null value");
      }
    }
    this.id = id;
    this.date = date;
    this.previous = previous;
    this.userId = userId;
    // The map is stored as passed, so a caller that later changes a modifiable map changes this
    // record.
    this.content = content;
    this.depositing = depositing;
  }

  public int getId() {
    return id;
  }

  public Date getDate() {
    return date;
  }

  public Date getPrevious() {
    return previous;
  }

  public Integer getUserId() {
    return userId;
  }

  public boolean isDepositing() {
    return depositing;
  }

  public Map<BoxId, Content> getContent() {
    return content;
  }

  @Override
  public String toString() {
    return "CashCollection{"
            + "id=" + id
            + ", date=" + date
            + ", previous=" + previous
            + ", userId=" + userId
            + ", content=" + content
            + ", depositing=" + depositing
            + '}';
  }

  /**
   * Content of one box: a list of Sum totals and an Integer-to-Integer details map, both required
   * to be non-null but allowed to be empty, and both stored as passed.
   */
  public static class Content implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Sum> totals;
    private Map<Integer, Integer> details;

    public Content(List<Sum> totals, Map<Integer, Integer> details) {
      if (totals == null) {
        throw new IllegalArgumentException("Totals is null");
      }
      if (details == null) {
        throw new IllegalArgumentException("Details is null");
      }
      this.totals = totals;
      this.details = details;
    }

    public List<Sum> getTotals() {
      return totals;
    }

    public Map<Integer, Integer> getDetails() {
      return details;
    }

    @Override
    public String toString() {
      return "Content{"
              + "totals=" + totals
              + ", details=" + details
              + '}';
    }
  }
}
