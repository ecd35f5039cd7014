/*
 * Callback receiving the server's current reference version as a plain long.
 */
package pro.obvarel.client;

public interface RemoteVersionListener {

    void onVersionChanged(long version);
}
