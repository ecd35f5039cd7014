/*
 * The three session states: EMPTY, CLIENT and STAFF.
 */
package pro.obvarel.daemon.web.app;

public enum SessionState {
    EMPTY,
    CLIENT,
    STAFF
}
