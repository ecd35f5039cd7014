/*
 * Agent data for one receipt item, written by Gson under the keys agents, payingAgent,
 * receivePaymentsOperator and moneyTransferOperator. Atol5Printer fills only the agents array and
 * passes null for the other three.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

class AgentInfo {
    @SerializedName("agents")
    private final String[] agents;
    @SerializedName("payingAgent")
    private final PayingAgent payingAgent;
    @SerializedName("receivePaymentsOperator")
    private final ReceivePaymentsOperator receivePaymentsOperator;
    @SerializedName("moneyTransferOperator")
    private final MoneyTransferOperator moneyTransferOperator;

    public AgentInfo(String[] agents, PayingAgent payingAgent, ReceivePaymentsOperator receivePaymentsOperator, MoneyTransferOperator moneyTransferOperator) {
        this.agents = agents;
        this.payingAgent = payingAgent;
        this.receivePaymentsOperator = receivePaymentsOperator;
        this.moneyTransferOperator = moneyTransferOperator;
    }

    /**
     * The three nested classes have no fields, so a non-null instance is written as an empty JSON
     * object.
     */
    static class MoneyTransferOperator {
    }

    static class ReceivePaymentsOperator {

    }

    static class PayingAgent {

    }
}
