/*
 * Root object that SnakeYAML fills from the RFID config file: a list of device entries, which
 * validate checks in order. The ProGuard annotations keep its names and accessors so reflective
 * binding still finds them.
 */
package ru.torteza.hdw.dev.rfid;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepGettersSetters;

import ru.torteza.hdw.CreatingException;

@Keep
@KeepClassMembers
@KeepGettersSetters
public class Configuration {

    private List<RfidConfiguration> devices;

    public List<RfidConfiguration> getDevices() {
        return devices;
    }

    public void setDevices(List<RfidConfiguration> devices) {
        this.devices = devices;
    }

    public void validate() throws CreatingException {
        // A missing devices list passes; the first invalid entry throws and stops the check.
        if (devices == null) return;
        for (RfidConfiguration device : devices) {
            device.validate();
        }
    }

    @Override
    public String toString() {
        return "Configuration{" +
                "devices=" + devices +
                '}';
    }
}
