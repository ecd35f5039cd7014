/*
 * Stand-in for the passport reader SDK (Pr22.Events.PageEventArgs). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.Events;

public class PageEventArgs {
    public final int page;
    private final String status;

    public PageEventArgs(int page, String status) {
        this.page = page;
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
