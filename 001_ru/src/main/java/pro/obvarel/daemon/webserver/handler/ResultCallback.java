/*
 * Single-method callback that receives a result of type T.
 */
package pro.obvarel.daemon.webserver.handler;

public interface ResultCallback<T> {
    void accept(T response);
}
