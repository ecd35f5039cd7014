/*
 * Checked exception that wraps an underlying cause from JSON handling.
 */
package pro.obvarel.json;

public class JsonIOException extends Exception {

  public JsonIOException(Throwable e) {
    super(e);
  }

}
