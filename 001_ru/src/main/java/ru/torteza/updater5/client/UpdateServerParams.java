/*
 * Holds the address of an update server and an optional login and password, all fixed at
 * construction.
 */
package ru.torteza.updater5.client;

public class UpdateServerParams {
    private final String url;
    private final String login;
    private final String password;

    /**
     * The single-argument form leaves login and password null, so hasCredentials returns false.
     */
    public UpdateServerParams(String serverUrl) {
        this(serverUrl, null, null);
    }

    public UpdateServerParams(String serverUrl, String login, String password) {
        if (serverUrl == null || serverUrl.isEmpty()) {
            throw new IllegalArgumentException("Url is not set");
        }

        this.url = serverUrl;
        this.login = login;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * True only when both values are non-null and the login is non-empty; an empty password still
     * counts, e.g. login "a" with password "" gives true.
     */
    public boolean hasCredentials() {
        return this.login != null && this.password != null && this.login.length() > 0;
    }

    @Override
    public String toString() {
        return "UpdateServerParams{" +
                "url='" + url + '\'' +
                ", login='" + login + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
