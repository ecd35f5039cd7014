/*
 * Groups the connectors and virtual controllers that one VirtualLockerDriver works with; both
 * arrays must be non-null and non-empty, and they are stored without copying, so later changes to
 * them show through the getters.
 */
package ru.torteza.locker2.impl.vc;

public class VirtualControllerSet {

    private final Connector[] connectors;
    private final VirtualController[] controllers;

    public VirtualControllerSet(Connector[] connectors, VirtualController[] controllers) {
        if (connectors == null || connectors.length == 0) {
            throw new IllegalArgumentException("Connectors must be set");
        }
        if (controllers == null || controllers.length == 0) {
            throw new IllegalArgumentException("Controllers must be set");
        }
        this.connectors = connectors;
        this.controllers = controllers;
    }

    public Connector[] getConnectors() {
        return connectors;
    }

    public VirtualController[] getControllers() {
        return controllers;
    }

    /**
     * Linear scan that returns the first controller with the given id, or null;
     * VirtualLockerDriver rejects duplicate ids when it is built.
     */
    public VirtualController findController(int id) {
        for (VirtualController e : controllers) {
            if (e.getId() == id) {
                return e;
            }
        }
        return null;
    }

}
