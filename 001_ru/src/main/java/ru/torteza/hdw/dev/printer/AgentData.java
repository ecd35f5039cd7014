package ru.torteza.hdw.dev.printer;

/**
 * Agent attributes of a sold item: the agent type (tag 1222) and the supplier it sells for.
 */
public class AgentData {
    private final int agentType;
    private final Supplier2 supplier;

    public AgentData(int agentType, Supplier2 supplier) {
        this.agentType = agentType;
        this.supplier = supplier;
    }

    public int getAgentType() {
        return agentType;
    }

    public Supplier2 getSupplier() {
        return supplier;
    }

    @Override
    public String toString() {
        return "AgentData{" +
                "agentType=" + agentType +
                ", supplier=" + supplier +
                '}';
    }
}
