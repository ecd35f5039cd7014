/*
 * Bean holding the SystemServices section of the configuration; services stays null until
 * setServices runs, and toString prints only that field.
 */
package pro.obvarel.daemon.app;

import proguard.annotation.Keep;

/**
 * Конфигурация приложения, имена полей сохраняются при обфускации
 */
@Keep
public class SystemConfig {
    private SystemServices services;


    public SystemServices getServices() {
        return services;
    }

    public void setServices(SystemServices services) {
        this.services = services;
    }

    @Override
    public String toString() {
        return "SystemConfig{" +
                "services=" + services +
                '}';
    }
}
