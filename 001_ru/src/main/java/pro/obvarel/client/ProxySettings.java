/*
 * Immutable proxy configuration given to client factories: a required java.net.Proxy and optional
 * credentials.
 */
package pro.obvarel.client;

import java.net.Proxy;

import proguard.annotation.Keep;

/**
 * Keep stops ProGuard from renaming or removing the class, because factories outside it take it as
 * a parameter.
 */
@Keep
public class ProxySettings {

    private final Proxy proxy;
    private final Auth auth;

    public ProxySettings(Proxy proxy, Auth auth) {
        if (proxy == null) {
            throw new IllegalArgumentException("Proxy must be set");
        }

        this.proxy = proxy;
        // auth may be null. Only the proxy is checked.
        this.auth = auth;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public Auth getAuth() {
        return auth;
    }

    @Override
    public String toString() {
        // Includes Auth.toString, so the password appears masked here as well.
        return "ProxySettings{" +
                "proxy=" + proxy +
                ", auth=" + auth +
                '}';
    }

    @Keep
    public static class Auth {

        private final String username;
        private final String password;

        public Auth(String username, String password) {
            // The username must not be null or blank, while the password may be null.
            if (username == null || username.isBlank()) {
                throw new IllegalArgumentException("Username is null or empty");
            }

            this.username = username;
            this.password = password;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        @Override
        public String toString() {
            // Prints "***" in place of any password, so logging these settings does not show it. A
            // null password prints as 'null'.
            return "Auth{" +
                    "username='" + username + '\'' +
                    ", password='" + (password == null ? null : "***") + '\'' +
                    '}';
        }
    }
}
