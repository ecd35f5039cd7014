/*
 * Holds the decoded board status, mapping each present controller address to the set of cells
 * whose status bit is clear. getControllerCells returns an empty set for an absent address instead
 * of null.
 */
package ru.torteza.locker2.engy8.api;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class EngyStatus {
    private Map<Integer, Set<Integer>> controllers;

    public EngyStatus(Map<Integer, Set<Integer>> controllers) {
        this.controllers = controllers;
    }

    public Map<Integer, Set<Integer>> getControllers() {
        return controllers;
    }

    public Set<Integer> getControllerCells(int controllerAddr) {
        return controllers.getOrDefault(controllerAddr, new TreeSet<>());
    }

    @Override
    public String toString() {
        return "EngyStatus{" +
                "controllers=" + controllers +
                '}';
    }
}
