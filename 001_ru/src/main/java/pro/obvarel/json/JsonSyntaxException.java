/*
 * Checked exception wrapping parse or validation failures from `fromJson`.
 */
package pro.obvarel.json;

public class JsonSyntaxException extends Exception {

  public JsonSyntaxException(Throwable e) {
    super(e);
  }

}
