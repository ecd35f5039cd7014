/*
 * Immutable holder of the decoded device type reply. Only type, modelId and name have getters; the
 * other fields show only through toString.
 */
package ru.torteza.hdw.proto.shtrih;

/**
 * Device type reply (command 0xFC): type, subtype, protocol version and subversion, model,
 * language and the model name.
 */
public class DeviceInfo2 {
    private final int type;
    private final int subtype;
    private final int protocolVersion;
    private final int protocolSubversion;
    private final int modelId;
    private final int language;
    private final String name;

    /**
     * Takes values that are already decoded and does no checking, so the caller owns their ranges
     * and whether name is null.
     */
    public DeviceInfo2(int type, int subtype, int protocolVersion, int protocolSubversion, int modelId, int language, String name) {
        this.type = type;
        this.subtype = subtype;
        this.protocolVersion = protocolVersion;
        this.protocolSubversion = protocolSubversion;
        this.modelId = modelId;
        this.language = language;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public int getModelId() {
        return modelId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Joins version and subversion with a dot, so protocol 1 with subversion 5 prints as
        // protocol=1.5. The name is printed in quotes.
        return "DeviceInfo2{" +
                "type=" + type +
                ", subtype=" + subtype +
                ", protocol=" + protocolVersion + "." + protocolSubversion +
                ", modelId=" + modelId +
                ", language=" + language +
                ", name='" + name + '\'' +
                '}';
    }
}
