/*
 * Answers proxy authentication challenges for OkHttp by resending the failed request with a Basic
 * Proxy-Authorization header built from the stored username and password.
 */
package pro.obvarel.client.rest.http;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pro.obvarel.client.ProxySettings;

public class ProxyAuthenticator implements Authenticator {
  private ProxySettings.Auth auth;

  public ProxyAuthenticator(ProxySettings.Auth auth) {
    if (auth == null) {
      throw new IllegalArgumentException("Auth is null");
    }
    this.auth = auth;
  }

  @Override
  public @Nullable Request authenticate(@Nullable Route route, @NotNull Response response) throws IOException {
    // Credentials are encoded on every challenge, and header replaces any earlier value on the
    // copied request.
    String credential = Credentials.basic(auth.getUsername(), auth.getPassword());
    return response.request().newBuilder().header("Proxy-Authorization", credential).build();
  }
}
