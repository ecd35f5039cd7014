/*
 * Identifies the sender of a queue message by a service id string and an App value.
 */
package pro.obvarel.model2.mq.queue;

import com.google.gson.annotations.SerializedName;

public class Source {
    @SerializedName("srvId") private String srvId;
    @SerializedName("app") private App app;

    public String getSrvId() {
        return srvId;
    }

    public App getApp() {
        return app;
    }

    @Override
    public String toString() {
        return "Source(srvId=" + this.getSrvId() + ", app=" + this.getApp() + ")";
    }

    /**
     * App is package-private, and each SerializedName string equals its constant name, so
     * "Backoffice" in JSON maps to Backoffice.
     */
    enum App {
        @SerializedName("PointApi")
        PointApi,
        @SerializedName("Backoffice")
        Backoffice
    }
}
