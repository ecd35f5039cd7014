/*
 * Holds a proxy server URI and an optional Auth with a username and password, as mutable beans
 * filled through their setters. Both fields stay null until their setters are called, so callers
 * must handle a config with no server or no auth. Printing a ProxyConfig goes through
 * Auth.toString, which prints only the username.
 */
package pro.obvarel.daemon.app;

import java.net.URI;

import proguard.annotation.Keep;

/**
 * Proxy settings of conf/conn-proxy.yml: server (http://host:port or socks://host:port) and an
 * optional auth section
 */
@Keep
public class ProxyConfig {
    /**
     * Kept as a URI, so its scheme (http or socks), host and port are read from the one value.
     */
    private URI server;
    /**
     * Null when no auth section is given.
     */
    private Auth auth;

    public URI getServer() {
        return server;
    }

    public void setServer(URI server) {
        this.server = server;
    }

    public Auth getAuth() {
        return auth;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    @Override
    public String toString() {
        return "ProxyConfig{" +
                "server=" + server +
                ", auth=" + auth +
                '}';
    }

    @Keep
    public static class Auth {
        private String username;
        private String password;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        @Override
        public String toString() {
            // Only the username is printed; the password is left out, so logging this object or
            // the enclosing ProxyConfig does not show it.
            return "Auth{" +
                    "username='" + username + '\'' +
                    '}';
        }
    }
}
