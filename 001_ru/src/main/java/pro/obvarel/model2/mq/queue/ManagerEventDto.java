/*
 * Describes a manager event read by Gson: an Action together with manager, location, client and
 * servicing data. Object fields stay null when their keys are absent, and the int location id then
 * stays 0. The code here does not tie which fields are present to which action.
 */
package pro.obvarel.model2.mq.queue;

import com.google.gson.annotations.SerializedName;

public class ManagerEventDto  {
    @SerializedName("action")     private Action action;
    @SerializedName("manager")    private ManagerDto manager;
    @SerializedName("locationId") private int locationId;
    @SerializedName("client")     private ClientDto client;
    @SerializedName("servicing")  private ServicingDto servicing;

    public Action getAction() {
        return action;
    }

    public ManagerDto getManager() {
        return manager;
    }

    public int getLocationId() {
        return locationId;
    }

    public ClientDto getClient() {
        return client;
    }

    public ServicingDto getServicing() {
        return servicing;
    }

    @Override
    public String toString() {
        return "ManagerEventDto(action=" + this.getAction() + ", manager=" + this.getManager() + ", locationId=" + this.getLocationId() + ", client=" + this.getClient() + ", servicing=" + this.getServicing() + ")";
    }

    /**
     * These constants have no SerializedName, so Gson matches them by constant name; for example,
     * the JSON string "ClientServiced" becomes ClientServiced.
     */
    public enum Action {
        Ready,
        ClientAssigned,
        ClientRecall,
        ClientServicing,
        ClientServiced
    }
}
