/*
 * Carries one HTTP reply: the header multimap, the status code, the body decoded as UTF-8 text and
 * the same body as raw bytes. toString prints headers, code and text body but not the bytes.
 */
package pro.obvarel.client.rest.http;

import java.util.List;
import java.util.Map;

public class HttpResponse {
  private Map<String, List<String>> headers;
  private int code;
  private String body;
  private byte[] bytes;

  public HttpResponse(Map<String, List<String>> headers, int code, String body, byte[] bytes) {
    this.headers = headers;
    this.code = code;
    this.body = body;
    this.bytes = bytes;
  }

  public Map<String, List<String>> getHeaders() {
    return headers;
  }

  public int getCode() {
    return code;
  }

  public String getBody() {
    return body;
  }

  @Override
  public String toString() {
    return "HttpResponse{"
        + "headersMap=" + headers
        + ", code=" + code
        + ", body='" + body + '\''
        + '}';
  }
}
