/*
 * Notified of unresolved template references (onProcessed) and evaluation failures (onError).
 */
package pro.obvarel.daemon.template;

public interface VelocityListener {

    void onProcessed(String template, String params);

    void onError(String template, Exception error);
}
