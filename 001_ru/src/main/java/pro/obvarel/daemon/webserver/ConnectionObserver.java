/*
 * Notified by WebServer when its web-socket client connects or disconnects.
 */
package pro.obvarel.daemon.webserver;

public interface ConnectionObserver {

    void onConnected();

    void onDisconnected();

}
