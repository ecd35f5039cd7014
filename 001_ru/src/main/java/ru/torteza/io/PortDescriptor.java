/*
 * Immutable pairing of a port name with its type, checked at construction so neither is null and
 * the name is never empty.
 */
package ru.torteza.io;

/**
 * Описание порта с указанием его типа и имени
 */
public class PortDescriptor {
	private final String name;
	private final PortType type;

	public PortDescriptor(String name, PortType type) {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("'name' is required");
		}
		if (type == null) {
			throw new IllegalArgumentException("'type' is required");
		}
		this.name = name;
		this.type = type;
	}

	@Override
	public String toString() {
		// Uses the runtime class's simple name, so a subclass prints its own name.
		return getClass().getSimpleName() + "[name=" + name + ",type=" + type + "]";
	}

	public String getName() {
		return name;
	}

	public PortType getType() {
		return type;
	}
}
