/*
 * Scale identity decoded by ShtrihApi.readScalesInfo. Only the protocol version, a 'major.minor'
 * string such as '1.5', is exposed, and it ends up in the driver's DeviceInfo; the other fields
 * appear only in toString.
 */
package ru.obvarel.hardware.scales.shtrih.api;

public class ScalesInfo {

	private final int type;
	private final int subType;
	private final String protoVersion;
	private final int model;
	private final String name;

	public ScalesInfo(int type, int subType, String protoVersion, int model, String name) {
		this.type = type;
		this.subType = subType;
		this.protoVersion = protoVersion;
		this.model = model;
		this.name = name;
	}

	public String getProtoVersion() {
		return protoVersion;
	}

	@Override
	public String toString() {
		return "DeviceInfo{" +
				"type=" + type +
				", subType=" + subType +
				", protoVersion='" + protoVersion + '\'' +
				", model=" + model +
				", name='" + name + '\'' +
				'}';
	}
}
