package pro.obvarel.daemon.web.app.locker.delivery.client;

/**
 * Search criteria of a client operation: type 0 = pin code, 1 = access token, 2 = either of them,
 * 3 = pin code together with access token.
 */
public class OperationRequest {
    private final int type;
    private final String code;
    private final String accessToken;

    public OperationRequest(int type, String code, String accessToken) {
        this.type = type;
        this.code = code;
        this.accessToken = accessToken;
    }

    public int getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        // The code and the token are secrets and are not logged.
        return "OperationRequest{" +
                "type=" + type +
                '}';
    }
}
