/*
 * Converts objects to JSON text and parses JSON back into typed objects.
 */
package pro.obvarel.json;

public interface JsonMapper {

  String toJson(Object object);

  <T> T fromJson(String string, Class<T> aClass) throws JsonSyntaxException;

}
