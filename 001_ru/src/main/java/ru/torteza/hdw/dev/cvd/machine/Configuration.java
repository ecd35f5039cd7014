/*
 * Root of the YAML machine description that the factory loads: a default dispenser type, capacity
 * and dispensing settings shared by every dispenser, and the list of dispenser entries. validate
 * checks the tree top-down, calling each nested object's own validate in turn, so one call rejects
 * a bad file before any device is built.
 */
package ru.torteza.hdw.dev.cvd.machine;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepGettersSetters;

import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.cvd.Capacity;
import ru.torteza.hdw.dev.cvd.Dispensing;

@Keep
@KeepClassMembers
@KeepGettersSetters
public class Configuration {
	private String                 type;
	/**
	 * Capacity and dispensing start as fresh objects, so a file that omits them still passes the
	 * null checks in validate; only an explicit null set through a setter fails there.
	 */
	private Capacity               capacity = new Capacity();
	private Dispensing             dispensing = new Dispensing();
	private List<DispenserConfig>  devices;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Dispensing getDispensing() {
		return dispensing;
	}

	public void setDispensing(Dispensing dispensing) {
		this.dispensing = dispensing;
	}

	public List<DispenserConfig> getDevices() {
		return devices;
	}

	public void setDevices(List<DispenserConfig> devices) {
		this.devices = devices;
	}

	/**
	 * True only for a non-null, non-empty device list.
	 */
	public boolean hasDispensers(){ return devices != null && !devices.isEmpty();}

	public Capacity getCapacity() {
		return capacity;
	}

	public void setCapacity(Capacity capacity) {
		this.capacity = capacity;
	}

	public void validate() throws CreatingException{
		if(type == null || type.isBlank()){
			throw new CreatingException("Type is null or empty");
		}
		if(capacity == null){
			throw new CreatingException("Capacity is null or empty");
		}
		capacity.validate();
		if(dispensing == null){
			throw new CreatingException("Dispensing is null or empty");
		}
		dispensing.validate();
		if(devices == null || devices.isEmpty()){
			throw new CreatingException("Capacity is null or empty");
		}
		for (DispenserConfig dispenserConf : devices)
		{
			dispenserConf.validate();
		}
	}

	@Override
	public String toString() {
		return "Configuration{" +
				"type='" + type + '\'' +
				", capacity=" + capacity +
				", dispensing=" + dispensing +
				", devices=" + devices +
				'}';
	}
}
