/*
 * Carries a request to create a client in a queue: the Source that sent it, three integer ids, the
 * client and an optional manager, all mapped to JSON by Gson through the SerializedName keys.
 * Every field is final and set once by the constructor, which rejects bad combinations before
 * storing anything. The getters and toString only read the stored values back, and @Keep tells
 * ProGuard to keep the class.
 */
package pro.obvarel.model2.mq.queue;

import com.google.gson.annotations.SerializedName;

import proguard.annotation.Keep;

@Keep
public class ClientCreationDto  {
    @SerializedName("source")    private final Source source;
    @SerializedName("pointId")   private final int pointId;
    @SerializedName("registratorId") private final int registratorId;
    @SerializedName("locationId") private final int locationId;
    @SerializedName("client")    private final ClientDto client;
    @SerializedName("manager")   private final ManagerDto manager;

    /**
     * The checks run before any assignment, and source is checked first because the manager rule
     * calls source.getApp(). A manager is required only when the app is Backoffice, so PointApi or
     * a null app accepts a null manager. For example, Backoffice with a null manager throws
     * "Manager is not set".
     */
    public ClientCreationDto(Source source, int pointId, int registratorId, int locationId, ClientDto client, ManagerDto manager) {
        if (source == null) throw new IllegalArgumentException("Source is null");
        if (client == null) throw new IllegalArgumentException("ClientDto is null");
        if (source.getApp() == Source.App.Backoffice && manager == null) {
            throw new IllegalArgumentException("Manager is not set");
        }

        this.source = source;
        this.pointId = pointId;

        this.registratorId = registratorId;
        this.locationId = locationId;
        this.client = client;
        this.manager = manager;
    }

    public Source getSource() {
        return source;
    }

    public int getPointId() {
        return pointId;
    }

    public int getRegistratorId() {
        return registratorId;
    }

    public int getLocationId() {
        return locationId;
    }

    public ClientDto getClient() {
        return client;
    }

    public ManagerDto getManager() {
        return manager;
    }

    @Override
    public String toString() {
        return "ClientCreationDto(source=" + this.getSource() + ", pointId=" + this.getPointId() + ", registratorId=" + this.getRegistratorId() + ", locationId=" + this.getLocationId() + ", client=" + this.getClient() + ", manager=" + this.getManager() + ")";
    }
}
