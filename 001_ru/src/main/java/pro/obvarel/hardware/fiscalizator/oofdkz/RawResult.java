/*
 * HTTP status and full body text of one reply, kept so the body can be parsed after the response
 * has been closed.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz;

class RawResult {
    private final int httpCode;
    private final String body;

    public RawResult(int code, String body) {
        this.httpCode = code;
        this.body = body;
    }

    public boolean isOk() {
        // Only status 200 counts as ok; any other code, including other 2xx codes, is sent to
        // error parsing.
        return httpCode == 200;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "RawResult{" + "httpCode=" + httpCode + ", body='" + body + '\'' + '}';
    }
}
