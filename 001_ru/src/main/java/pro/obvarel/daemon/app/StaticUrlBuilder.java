/*
 * Builds a URL from a fixed base, the point's static key, an amount and an account. The point is
 * read from ReferencesStorage on each call, so a later point change shows up in the next URL.
 */
package pro.obvarel.daemon.app;

import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.model2.ref.PointDto;

/**
 * Построение url со статическим ключом точки
 */
public class StaticUrlBuilder {

    private final String baseUrl;
    private final ReferencesStorage references;

    public StaticUrlBuilder(String baseUrl, ReferencesStorage references) {
        if (baseUrl == null || baseUrl.isBlank()) {
            throw new IllegalArgumentException("Base url is null or empty");
        }
        if (references == null) {
            throw new IllegalArgumentException("RefStorage is null");
        }

        // Adds a trailing slash when it is missing, so a base of x/pay becomes x/pay/ and the
        // query follows it directly.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.references = references;
    }

    public String buildUrl(long amount, String account) {
        final PointDto point = references.getReferences().getPoint();
        if (point == null) {
            return null;
        }

        if (amount <= 0) {
            return null;
        }

        if (account == null || account.isBlank()) {
            return null;
        }

        // Example: amount 1500, account 42 and static key K give the base followed by
        // ?p=K&d=1500&a=42; the account is appended exactly as given.
        return baseUrl + "?p=" + point.getStaticKey()
                + "&d=" + amount
                + "&a=" + account;
    }
}
