/*
 * Entry point that returns a Gson-backed mapper, optionally with pretty-printed output.
 */
package pro.obvarel.json;

import pro.obvarel.json.gson.GsonJsonMapper;

public final class JsonMappers {

  public static JsonMapper create(boolean prettify) {
    return new GsonJsonMapper(prettify);
  }

}
