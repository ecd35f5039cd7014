/*
 * Holds a manager's user id, executor id and executor session id. The class has only getters, so
 * the values come from Gson using the SerializedName keys, and an absent key leaves 0.
 */
package pro.obvarel.model2.mq.queue;

import com.google.gson.annotations.SerializedName;

public class ManagerDto {
    @SerializedName("userId") private int userId;
    @SerializedName("executorId") private int executorId;
    @SerializedName("executorSessionId") private long executorSessionId;

    public int getUserId() {
        return userId;
    }

    public int getExecutorId() {
        return executorId;
    }

    public long getExecutorSessionId() {
        return executorSessionId;
    }

    @Override
    public String toString() {
        return "ManagerDto(userId=" + this.getUserId() + ", executorId=" + this.getExecutorId() + ", executorSessionId=" + this.getExecutorSessionId() + ")";
    }
}
