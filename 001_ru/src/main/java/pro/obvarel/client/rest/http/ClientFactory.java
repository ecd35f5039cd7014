/*
 * Builds an OkHttp client. The caller's timeout, in seconds, sets the read and write timeouts,
 * while the connect timeout stays at 60 seconds. A proxy, and proxy Basic authentication when
 * credentials exist, is added only when settings are given.
 */
package pro.obvarel.client.rest.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pro.obvarel.client.ProxySettings;

final class ClientFactory {
  static OkHttpClient createClient(int timeout, ProxySettings proxySettings) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder()
        .writeTimeout(timeout, TimeUnit.SECONDS)
        .readTimeout(timeout, TimeUnit.SECONDS)
        .connectTimeout(60, TimeUnit.SECONDS);

    if (proxySettings != null) {
      builder.proxy(proxySettings.getProxy());
      if (proxySettings.getAuth() != null) {
        builder.proxyAuthenticator(new ProxyAuthenticator(proxySettings.getAuth()));
      }
    }
    return builder.build();
  }

}
